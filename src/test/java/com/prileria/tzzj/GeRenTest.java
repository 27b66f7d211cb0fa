package com.prileria.tzzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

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
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SharedPreferences sp = a.getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.edit().putString("phone", "13577001013").commit();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GeRenFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		TextView user = (TextView) a.findViewById(R.id.user_number);
		TestSupport.waitUntil("phone shown", () -> "13577001013".equals(user.getText().toString()));
		View img = a.findViewById(R.id.self_img_yj);
		assertEquals(R.drawable.mian_on, shadowOf(img.getBackground()).getCreatedFromResId());

		a.findViewById(R.id.set_yj).performClick();
		assertEquals(R.drawable.mian_off, shadowOf(img.getBackground()).getCreatedFromResId());
		assertTrue(sp.getBoolean("isPush", false) && AccountTest.pushOn(a));
		a.findViewById(R.id.set_yj).performClick();
		assertEquals(R.drawable.mian_on, shadowOf(img.getBackground()).getCreatedFromResId());
		assertFalse(sp.getBoolean("isPush", true) || AccountTest.pushOn(a));

		a.findViewById(R.id.geren_banben).performClick();
		assertEquals("当前版本为 1.0 暂无更新!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.findViewById(R.id.destroy).performClick();
		assertEquals("未登陆", user.getText().toString());
		assertEquals("", sp.getString("phone", null));
		assertFalse(sp.getBoolean("islogin", true));
	}
}
