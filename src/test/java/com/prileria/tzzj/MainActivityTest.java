package com.prileria.tzzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.prileria.tzzj.activity.MainActivity;
import com.prileria.tzzj.fragment.GeRenFragment;
import com.prileria.tzzj.fragment.RiLiFragment;
import com.prileria.tzzj.fragment.ZiHQFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnZiXuanAndTabsMoveThePager() {
		TestSupport.useServer(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.mViewPager);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(12, adapter.getCount());
		for (int i = 0; i < 10; i++) {
			assertTrue(adapter.getItem(i) instanceof ZiHQFragment);
		}
		assertEquals("自选行情", adapter.getItem(0).getArguments().getString("title"));
		assertNotNull(adapter.getItem(0).getView().findViewById(R.id.hq_list));
		a.findViewById(R.id.main_ll_rl).performClick();
		shown(pager, 10, RiLiFragment.class);
		a.findViewById(R.id.main_ll_self).performClick();
		shown(pager, 11, GeRenFragment.class);
		a.findViewById(R.id.main_ll_hq).performClick();
		shown(pager, 0, ZiHQFragment.class);
	}

	private static void shown(ViewPager pager, int index, Class<?> type) {
		TestSupport.waitUntil("page " + index, () -> pager.getCurrentItem() == index);
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		assertTrue(type.isInstance(f));
		assertTrue(f.isAdded() && f.getView() != null);
	}
}
