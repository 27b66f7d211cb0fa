/*
 * Drives the login, registration and password-reset screens under Robolectric against
 * TestSupport.SERVER. It checks the validation toasts, the activities each screen launches, the
 * saved preferences, and whether the polling alarm is scheduled. Answers from the server arrive
 * asynchronously, so the tests wait with waitUntil for a toast or a finishing activity rather than
 * asserting at once. Other test classes reuse the static helpers, pushOn among them.
 */
package com.prileria.tzzj;

import static com.prileria.tzzj.TestSupport.SERVER;
import static com.prileria.tzzj.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.prileria.tzzj.activity.*;
import com.prileria.tzzj.push.PollingService;
import com.prileria.tzzj.tool.ValidatorUtil;

import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Every test starts with the server answering; resetPassword turns it off and back on to
		// reach the failure path.
		TestSupport.useServer(false);
	}

	/**
	 * SERVER.accounts holds passwords in this form: the assertions compare its entries with b64 of
	 * the typed password.
	 */
	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** true if an alarm starting PollingService is scheduled */
	static boolean pushOn(Context c) {
		// Goes through every alarm Robolectric recorded for this AlarmManager and matches on the
		// service component of its PendingIntent, so the result does not depend on the alarm's
		// interval or action.
		for (ShadowAlarmManager.ScheduledAlarm al : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(al.operation).getSavedIntent();
			if (shadowOf(al.operation).isServiceIntent() && PollingService.class.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void login() {
		// its Base64 "cHc+Pj4/MQ==" has "+", "/" and "=", which the query must carry encoded
		SERVER.accounts.put("13577001010", b64("pw>>>?1"));
		DisembarkActivity a = Robolectric.buildActivity(DisembarkActivity.class).setup().get();
		EditText pw = (EditText) a.findViewById(R.id.disembark_password);
		// The eye button switches the password field to plain text; a second click must restore
		// the password input type.
		click(a, R.id.yj_k);
		assertEquals(InputType.TYPE_CLASS_TEXT, pw.getInputType());
		click(a, R.id.yj_k);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType());
		click(a, R.id.registe);
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.return_password);
		assertEquals(PasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Ten digits fail ValidatorUtil.isMobile, so the toast appears at once without waiting for
		// the server.
		type(a, R.id.disembark_nubmer, "1390000001");
		click(a, R.id.landing);
		assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.disembark_nubmer, "13577001010");
		type(a, R.id.disembark_password, "wrong1");
		click(a, R.id.landing);
		// The registered phone with a wrong password must be refused by the server with 密码错误.
		waitUntil("密码错误", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// a sent malformed phone would have been answered 未注册过请先注册 by now
		assertEquals(2, ShadowToast.shownToastCount());
		type(a, R.id.disembark_nubmer, "13577001019");
		click(a, R.id.landing);
		waitUntil("未注册", () -> "未注册过请先注册".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must leave the polling alarm unscheduled.
		assertFalse(pushOn(a));

		type(a, R.id.disembark_nubmer, "13577001010");
		type(a, R.id.disembark_password, "pw>>>?1");
		click(a, R.id.landing);
		// A successful login finishes the screen with result 998, stores phone, islogin and isPush
		// in the config preferences, and schedules the polling alarm.
		waitUntil("login", a::isFinishing);
		assertEquals(998, shadowOf(a).getResultCode());
		SharedPreferences sp = a.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals("13577001010", sp.getString("phone", null));
		assertTrue(sp.getBoolean("islogin", false) && sp.getBoolean("isPush", false));
		assertTrue(pushOn(a));
	}

	@Test
	public void register() {
		String phone = "13577001011";
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_number, phone);
		type(a, R.id.register_password_1, "pw>>>?2");
		click(a, R.id.huoqu_yanzhengma);
		TextView btn = (TextView) a.findViewById(R.id.huoqu_yanzhengma);
		// The code is read from the server only after it has recorded one for this phone and the
		// button shows a countdown ending in 秒.
		waitUntil("code sent", () -> SERVER.codes.containsKey(phone) && btn.getText().toString().endsWith("秒"));
		// A wrong code, made by adding a leading x, is rejected at once without waiting for the
		// server.
		type(a, R.id.code, "x" + SERVER.codes.get(phone));
		click(a, R.id.reg);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.code, SERVER.codes.get(phone));
		// A number other than the one the code was sent to is refused at once, with the same toast
		// as a malformed number.
		type(a, R.id.register_number, "13577001013");
		click(a, R.id.reg);
		assertEquals("手机号码未输入或错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_number, phone);
		// With the phone already in the account map the server refuses, and the screen stays open
		// so the same click can be retried.
		SERVER.accounts.put(phone, "taken");
		click(a, R.id.reg);
		waitUntil("refused", () -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		SERVER.accounts.remove(phone);
		click(a, R.id.reg);
		// Once the phone is removed, the retry succeeds: the screen finishes and the server stores
		// b64 of the typed password.
		waitUntil("registered", a::isFinishing);
		assertEquals(b64("pw>>>?2"), SERVER.accounts.get(phone));
	}

	@Test
	public void resetPassword() {
		String phone = "13577001012";
		SERVER.accounts.put(phone, b64("oldpass1"));
		// The controller is kept so the screen can be destroyed at the end, to check its
		// countdown.
		ActivityController<PasswordActivity> c = Robolectric.buildActivity(PasswordActivity.class).setup();
		PasswordActivity a = c.get();
		type(a, R.id.pwd_number, phone);
		click(a, R.id.pwd_huoqu);
		TextView btn = (TextView) a.findViewById(R.id.pwd_huoqu);
		waitUntil("code sent", () -> SERVER.codes.containsKey(phone) && btn.getText().toString().endsWith("秒"));
		type(a, R.id.pwd_code, SERVER.codes.get(phone));
		// As in registration, a different number from the one the code went to is refused, and no
		// next screen is launched.
		type(a, R.id.pwd_number, "13577001010");
		click(a, R.id.pwd_present);
		assertEquals("手机号码未输入或错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		type(a, R.id.pwd_number, phone);
		click(a, R.id.pwd_present);
		// The reset screen starts SetPasswordActivity for a result and passes the phone as the
		// "phone" extra.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));

		SetPasswordActivity s = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
		// Five characters is below the 6-16 range and is rejected before any request.
		type(s, R.id.register_password_1, "abc12");
		click(s, R.id.pwd_present);
		assertEquals("密码长度在6-16位之间", ShadowToast.getTextOfLatestToast());
		type(s, R.id.register_password_1, "pw>>>?3");
		// With the server down the change fails with a toast and the screen stays open. Once the
		// server is back, the same click finishes with result 202 and stores the new password.
		TestSupport.useServer(true);
		click(s, R.id.pwd_present);
		waitUntil("failed", () -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
		TestSupport.useServer(false);
		click(s, R.id.pwd_present);
		waitUntil("password set", s::isFinishing);
		assertEquals(202, shadowOf(s).getResultCode());
		assertEquals(b64("pw>>>?3"), SERVER.accounts.get(phone));
		// Passing result 202 back to PasswordActivity must close it too.
		shadowOf(a).receiveResult(next, 202, null);
		assertTrue(a.isFinishing());
		// the countdown ends with the screen
		c.pause().stop().destroy();
		// Idling more than a minute of main-looper time lets any pending countdown ticks run. The
		// label still ends in 秒, so none of them changed it after destroy.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(btn.getText().toString().endsWith("秒"));
	}

	@Test
	public void isMobile() {
		assertTrue(ValidatorUtil.isMobile("13800138000") && ValidatorUtil.isMobile("19912345678"));
		// The invalid cases are a second digit of 2, ten digits, twelve digits, empty, a letter
		// and null; each assertion message names the input that failed.
		for (String s : new String[] { "12800138000", "1380013800", "138001380001", "", "1380013800a", null }) {
			assertFalse(s, ValidatorUtil.isMobile(s));
		}
	}
}
