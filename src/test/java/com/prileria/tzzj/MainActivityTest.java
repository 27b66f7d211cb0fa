/*
 * Drives MainActivity's bottom tabs and checks which view is on screen after each tap. The view
 * shown is either the ViewPager of ten ZiHQFragment pages or one page in frame_content.
 * TestSupport.tab returns the single visible child of frame_content, so pages can be compared by
 * identity and visibility across taps.
 */
package com.prileria.tzzj;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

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
	public void bottomTabsPutTheirPageOnScreen() {
		TestSupport.useServer(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.mViewPager);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(10, adapter.getCount());
		for (int i = 0; i < 10; i++) {
			assertTrue(adapter.getItem(i) instanceof ZiHQFragment);
		}
		assertEquals("自选行情", adapter.getItem(0).getArguments().getString("title"));
		assertTrue(adapter.getItem(0).getView().findViewById(R.id.hq_list).isShown());
		assertFalse(a.findViewById(R.id.frame_content).isShown());
		// Leaves page 0, so the later tap on main_ll_hq can be seen putting the pager back on page
		// 0.
		pager.setCurrentItem(3);

		View rili = TestSupport.tab(a, R.id.main_ll_rl);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof RiLiFragment);
		assertTrue(rili.isShown() && rili.findViewById(R.id.lay_rili) != null);
		assertFalse(pager.isShown());
		View geren = TestSupport.tab(a, R.id.main_ll_self);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof GeRenFragment);
		assertTrue(geren.isShown() && geren.findViewById(R.id.user_number) != null);
		assertFalse(rili.isShown() || pager.isShown());
		// Going back to main_ll_rl must give the very same view object, so the RiLiFragment page
		// is kept and shown again rather than built anew.
		assertSame(rili, TestSupport.tab(a, R.id.main_ll_rl));
		assertFalse(geren.isShown());

		// Null means frame_content has no visible child left, and the pager is on screen again.
		assertNull(TestSupport.tab(a, R.id.main_ll_hq));
		assertEquals(0, pager.getCurrentItem());
		TestSupport.waitUntil("自选行情 list shown", () -> adapter.getItem(0).getView() != null
				&& adapter.getItem(0).getView().findViewById(R.id.hq_list).isShown());
		assertFalse(a.findViewById(R.id.frame_content).isShown());
	}
}
