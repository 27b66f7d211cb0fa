/*
 * Checks YuJingActivity and PollingService. YuJingActivity shows one quote passed in the list
 * extra and registers price warnings into the yujing file. PollingService compares stored warnings
 * with StandInServer quotes and posts notifications. setUp routes HTTP to SERVER and stores the
 * phone in config preferences; registration writes that phone into each saved StockWarning.
 */
package com.prileria.tzzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prileria.tzzj.activity.YuJingActivity;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.StockWarning;
import com.prileria.tzzj.push.PollingService;
import com.prileria.tzzj.sql.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WarningTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.useServer(false);
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("phone", "13800000000").commit();
	}

	/**
	 * Builds one EURUSD quote with change price-1.1 and ratio (price-1.1)/1.1: 1.21 gives 0.11 and
	 * 0.1, shown as +10.00%, while 1.0 gives -9.09%.
	 */
	private YuJingActivity open(double price) {
		ArrayList<HQData> list = new ArrayList<HQData>();
		list.add(new HQData(price, price - 1.1, (price - 1.1) / 1.1, "EURUSD", 1.1, 1.1, "欧元美元", 1.3, 1.0, 0L, 4));
		Intent intent = new Intent(app, YuJingActivity.class).putParcelableArrayListExtra("list", list);
		return Robolectric.buildActivity(YuJingActivity.class, intent).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void addWarning() throws Exception {
		YuJingActivity down = open(1.0);
		assertEquals("-9.09%", text(down.getWindow().getDecorView(), R.id.change));
		Locale old = Locale.getDefault();
		// The percent follows the default locale, so GERMANY gives a decimal comma; finally
		// restores the locale for the assertions after it.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("-9,09%", text(open(1.0).getWindow().getDecorView(), R.id.change));
		} finally {
			Locale.setDefault(old);
		}
		assertEquals(Color.GREEN, ((TextView) down.findViewById(R.id.change)).getCurrentTextColor());
		YuJingActivity a = open(1.21);
		assertEquals("欧元美元", text(a.getWindow().getDecorView(), R.id.hq_name));
		assertEquals("1.21", text(a.getWindow().getDecorView(), R.id.newpice));
		assertEquals("+10.00%", text(a.getWindow().getDecorView(), R.id.change));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.change)).getCurrentTextColor());
		((EditText) a.findViewById(R.id.edt1)).setText("1.5");
		((EditText) a.findViewById(R.id.edt2)).setText("0.9");
		((EditText) a.findViewById(R.id.edt3)).setText("2");
		View regist = a.findViewById(R.id.btn_regist);
		regist.performClick();
		// With text entered but no condition selected, registering only shows this toast and
		// writes nothing.
		assertEquals("请选择并填写预警条件", ShadowToast.getTextOfLatestToast());
		FileUtil files = new FileUtil(a);
		assertEquals("", files.read("yujing"));
		// sel_img2 is tapped twice and ends unselected, so the saved warning keeps 1.5 and 2 but
		// null in place of 0.9.
		for (int id : new int[] { R.id.sel_img1, R.id.sel_img2, R.id.sel_img3, R.id.sel_img2 })
			a.findViewById(id).performClick();
		regist.performClick();
		JSONArray saved = new JSONArray(files.read("yujing"));
		assertEquals(1, saved.length());
		assertEquals(new StockWarning(1, "13800000000", "EURUSD", 1.5f, null, 2f, null, null, null, 0).toString(),
				new StockWarning(saved.getJSONObject(0)).toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		a.findViewById(R.id.lay_my).performClick();
		// lay_my shows page 1 and hides the register button; lay_add brings back page 0 and the
		// button.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, regist.getVisibility());
		a.findViewById(R.id.lay_add).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, regist.getVisibility());
	}

	@Test
	public void pollingNotifiesCrossedThresholdOnce() {
		long now = System.currentTimeMillis();
		// These limits are half and twice the current price, rounded to two decimals. The
		// simulated price stays within base times 1 ± 0.1992, the sum of AMPS, so EURUSD always
		// stays above up and GBPUSD never reaches far.
		float up = Math.round(StandInServer.price("EURUSD", now) * 50) / 100f;
		float far = Math.round(StandInServer.price("GBPUSD", now) * 200) / 100f;
		FileUtil files = new FileUtil(app);
		files.saveData("yujing", "[" + warning(1, "EURUSD", up) + "," + warning(2, "GBPUSD", far) + "]");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<PollingService> service = Robolectric.buildService(PollingService.class,
				new Intent(app, PollingService.class)).create().startCommand(0, 1);
		TestSupport.waitUntil("notification", () -> shadowOf(nm).size() > 0);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Only the EURUSD warning is crossed, hence exactly one notification.
		assertEquals(1, all.size());
		View shown = all.get(0).contentView.apply(app, new FrameLayout(app));
		assertEquals("EURUSD", text(shown, R.id.m_title));
		assertTrue(text(shown, R.id.m_text).startsWith("价格高于 " + up));
		nm.cancelAll();
		// a crossed warning added now marks when the second check is done
		String first = files.read("yujing");
		// Cuts the closing bracket off the saved array to append a third warning: USDJPY at 0.01,
		// which any positive price crosses.
		files.saveData("yujing", first.substring(0, first.length() - 1) + "," + warning(3, "USDJPY", 0.01f) + "]");
		service.startCommand(0, 2);
		TestSupport.waitUntil("second notification", () -> shadowOf(nm).size() > 0);
		all = shadowOf(nm).getAllNotifications();
		// Only USDJPY is notified in the second run, so the EURUSD warning crossed in the first
		// run is not notified again.
		assertEquals(1, all.size());
		assertEquals("USDJPY", text(all.get(0).contentView.apply(app, new FrameLayout(app)), R.id.m_title));
	}

	private static String warning(int id, String code, float up) {
		// Serializes a warning for the phone stored in setUp with only the fourth argument set:
		// the limit that the notification text reports.
		return new StockWarning(id, "13800000000", code, up, null, null, null, null, null, 0).toJson();
	}
}
