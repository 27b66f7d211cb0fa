/*
 * Checks the personal tab. It shows the saved phone, and the set_yj switch flips the switch image,
 * the isPush preference and the polling alarm together. The version entry opens a dialog, and
 * logout clears the phone and islogin.
 */
package com.prileria.tzzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.prileria.tzzj.activity.MainActivity;
import com.prileria.tzzj.fragment.GeRenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GeRenTest {

	@Test
	public void personalPage() {
		TestSupport.useServer(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		SharedPreferences sp = a.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The phone is written after setup but before the tab opens, so the page must read it when
		// it is shown; commit writes it synchronously.
		sp.edit().putString("phone", "13577001013").commit();
		View page = TestSupport.tab(a, R.id.main_ll_self);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof GeRenFragment);
		TextView user = (TextView) page.findViewById(R.id.user_number);
		TestSupport.waitUntil("phone shown", () -> "13577001013".equals(user.getText().toString()));
		View img = page.findViewById(R.id.self_img_yj);
		// The image is compared by the drawable resource it was made from. mian_on goes with
		// isPush unset; one click gives mian_off, isPush true and a scheduled alarm, and a second
		// click reverses all three.
		assertEquals(R.drawable.mian_on, shadowOf(img.getBackground()).getCreatedFromResId());

		page.findViewById(R.id.set_yj).performClick();
		assertEquals(R.drawable.mian_off, shadowOf(img.getBackground()).getCreatedFromResId());
		assertTrue(sp.getBoolean("isPush", false) && AccountTest.pushOn(a));
		page.findViewById(R.id.set_yj).performClick();
		assertEquals(R.drawable.mian_on, shadowOf(img.getBackground()).getCreatedFromResId());
		assertFalse(sp.getBoolean("isPush", true) || AccountTest.pushOn(a));

		page.findViewById(R.id.geren_banben).performClick();
		assertEquals("当前版本为 1.0 暂无更新!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Logout writes "" to phone rather than removing it, sets islogin false, and the label
		// falls back to 未登陆.
		page.findViewById(R.id.destroy).performClick();
		assertEquals("未登陆", user.getText().toString());
		assertEquals("", sp.getString("phone", null));
		assertFalse(sp.getBoolean("islogin", true));
	}
}
