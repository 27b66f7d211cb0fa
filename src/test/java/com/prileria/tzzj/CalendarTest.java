/*
 * Exercises the calendar tab of MainActivity. It covers the two inner tabs, which swap the
 * calendar and event fragments by hiding one rather than replacing it, and their colours. It also
 * covers the closable banner that is visible again on return, the two buttons that open
 * MoNiActivity, and the fragments shown after recreation. A second test checks the URL loaded in
 * MoNiActivity's web view and the two labels of TestActivity.
 */
package com.prileria.tzzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prileria.tzzj.activity.MainActivity;
import com.prileria.tzzj.activity.MoNiActivity;
import com.prileria.tzzj.activity.TestActivity;
import com.prileria.tzzj.fragment.CalendarHomeFragment;
import com.prileria.tzzj.fragment.RiLiFragment;
import com.prileria.tzzj.fragment.ShiJianFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Test
	public void calendarPage() {
		TestSupport.useServer(false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// TestSupport.tab opens a bottom tab and returns its page view; frame_content then holds
		// RiLiFragment.
		View page = TestSupport.tab(a, R.id.main_ll_rl);
		RiLiFragment rili = (RiLiFragment) a.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		// Idling the main looper lets pending child fragment transactions commit before they are
		// looked up.
		ShadowLooper.idleMainLooper();
		FragmentManager children = rili.getChildFragmentManager();
		Fragment home = children.findFragmentById(R.id.frame_cont);
		assertTrue(home instanceof CalendarHomeFragment);
		assertTab(page, R.id.lay_rili, R.id.tv_rili, R.id.lay_shijian, R.id.tv_shijian);
		page.findViewById(R.id.lay_shijian).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(children.findFragmentById(R.id.frame_cont) instanceof ShiJianFragment);
		// Switching to events hides the home fragment instead of removing it, so the same instance
		// is shown again when switching back.
		assertTrue(home.isHidden());
		assertTab(page, R.id.lay_shijian, R.id.tv_shijian, R.id.lay_rili, R.id.tv_rili);
		page.findViewById(R.id.lay_rili).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(home.isHidden());
		assertTab(page, R.id.lay_rili, R.id.tv_rili, R.id.lay_shijian, R.id.tv_shijian);
		// Closing the banner hides it only while the tab stays open. Leaving for the quote tab and
		// coming back returns the same page view with the banner visible again.
		View banner = page.findViewById(R.id.gg_lay);
		page.findViewById(R.id.close_gg).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		TestSupport.tab(a, R.id.main_ll_hq);
		assertSame(page, TestSupport.tab(a, R.id.main_ll_rl));
		assertEquals(View.VISIBLE, banner.getVisibility());
		for (int id : new int[] { R.id.moni_ac, R.id.goto_hd }) {
			page.findViewById(id).performClick();
			assertEquals(MoNiActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// after a recreation the restored pages are shown again, none twice
		c.recreate();
		TestSupport.tab(c.get(), R.id.main_ll_rl);
		rili = (RiLiFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.frame_content);
		// Counts the child fragments that are not hidden, skipping null entries in the fragment
		// list.
		int shown = 0;
		for (Fragment f : rili.getChildFragmentManager().getFragments()) {
			shown += f != null && !f.isHidden() ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	/**
	 * Checks that one inner tab looks active (white background, blue text) and the other inactive
	 * (hr_color background, white text). The backgrounds must be ColorDrawables or the casts fail.
	 */
	private static void assertTab(View page, int lay, int tv, int otherLay, int otherTv) {
		int white = page.getResources().getColor(R.color.white);
		assertEquals(white, ((ColorDrawable) page.findViewById(lay).getBackground()).getColor());
		assertEquals(Color.parseColor("#0384EA"), ((TextView) page.findViewById(tv)).getCurrentTextColor());
		assertEquals(page.getResources().getColor(R.color.hr_color),
				((ColorDrawable) page.findViewById(otherLay).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) page.findViewById(otherTv)).getCurrentTextColor());
	}

	@Test
	public void webPageAndNotificationPreview() {
		MoNiActivity moni = Robolectric.buildActivity(MoNiActivity.class).setup().get();
		// The URL is read from Robolectric's WebView shadow, which records loadUrl calls without
		// fetching the page.
		assertEquals("https://jinshuju.net/f/1Y24uV",
				shadowOf((WebView) moni.findViewById(R.id.moni_web)).getLastLoadedUrl());
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertEquals("测试通知", ((TextView) test.findViewById(R.id.m_title)).getText().toString());
		assertEquals("测试通知", ((TextView) test.findViewById(R.id.m_text)).getText().toString());
	}
}
