/*
 * Tests the quote detail screen HQItemActivity and the chart detail screen under Robolectric's
 * legacy graphics mode, in which a shadow Canvas records drawn text so chart titles can be read
 * back. openRow starts MainActivity, waits for priced watchlist rows and returns the intent a row
 * tap launches; other test classes reuse it. The tests compare the displayed values with the
 * HQData passed in, and check that previous/next stop at the list ends, the period tabs, and the
 * double tap that opens the chart detail. They also check, with TestSupport.hits, the periodic
 * refresh requests and that they stop while paused, and the percent text under a comma-decimal
 * locale.
 */
package com.prileria.tzzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.prileria.tzzj.activity.HQItemActivity;
import com.prileria.tzzj.activity.MainActivity;
import com.prileria.tzzj.activity.MyFragmentDetailActivity;
import com.prileria.tzzj.entity.HQData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ItemScreenTest {
	static final DecimalFormat DF = new DecimalFormat("0.00");

	/** 自选行情 page; with down the server is gone at first and a "--" row only toasts. Taps the row once priced. */
	static Intent openRow(boolean down, int row) {
		TestSupport.useServer(down);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.hq_list);
		if (down) {
			// With the server down, the rows come from saved data: the loading overlay goes away
			// and the first price shows "--". Tapping that row only toasts 暂无详情数据 and starts
			// nothing.
			TestSupport.waitUntil("saved rows shown", () -> main.findViewById(R.id.relative_falsh_show).getVisibility() == View.GONE);
			assertEquals("--", text(list.getChildAt(0), R.id.newP));
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals("暂无详情数据", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
			TestSupport.useServer(false);
		}
		// Once the server is back, the wait needs five rows, the size of the default watchlist,
		// with a real price in the first one.
		TestSupport.waitUntil("priced rows", () -> list.getChildCount() == 5
				&& !"--".equals(text(list.getChildAt(0), R.id.newP)));
		list.performItemClick(list.getChildAt(row), row, 0);
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		// Only the low 16 bits carry the code the caller passed; masking ignores any higher bits
		// the activity adds.
		assertEquals(100, r.requestCode & 0xffff);
		assertEquals(HQItemActivity.class.getName(), r.intent.getComponent().getClassName());
		// Clears MainActivity's queue of started activities so later checks on it see only new
		// launches.
		shadowOf(main).clearNextStartedActivities();
		return r.intent;
	}

	static String text(Object v, int id) {
		// Accepts an activity or a view, and searches from the activity's decor view or from the
		// view itself.
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the chart's top line "开:o  高:h  低:l  收:c" of the latest or touched bar, "" before bars */
	static String title(View chart) {
		// Draws the chart into a new Canvas whose shadow records each text draw, and takes the
		// last text drawn as the title line.
		Canvas c = new Canvas();
		chart.draw(c);
		ShadowCanvas s = shadowOf(c);
		int n = s.getTextHistoryCount();
		return n == 0 ? "" : s.getDrawnTextEvent(n - 1).text;
	}

	static String percent(HQData d) {
		// An explicit sign and two decimals: a change of 0.0123 gives "+1.23%". String.format uses
		// the default locale, so under GERMANY it gives "+1,23%", and the screen must match that.
		return String.format("%+.2f%%", d.getChangePercent() * 100);
	}

	static void colour(Activity a, int id, double v, double close) {
		// The expected colour is red above the previous close, green below it, and white when
		// equal.
		assertEquals(v > close ? Color.RED : v < close ? Color.GREEN : Color.WHITE,
				((TextView) a.findViewById(id)).getCurrentTextColor());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so work posted by the click runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowOpensItemScreen() {
		Intent in = openRow(true, 0);
		ArrayList<HQData> list = in.getParcelableArrayListExtra("list");
		HQData d = list.get(0);
		// The extras carry the category key "zxhq", the tapped position, the five watchlist
		// entries and the tapped name.
		assertEquals("zxhq", in.getStringExtra("fenlei"));
		assertEquals(0, in.getIntExtra("position", -1));
		assertEquals(5, in.getParcelableArrayListExtra("entity").size());
		assertEquals("现货黄金", in.getStringExtra("name"));
		HQItemActivity a = Robolectric.buildActivity(HQItemActivity.class, in).setup().get();
		assertEquals("现货黄金", text(a, R.id.xq_name));
		assertEquals(DF.format(d.getNewPrice()), text(a, R.id.newPrice));
		assertEquals(percent(d), text(a, R.id.change));
		assertEquals(DF.format(d.getOpen()), text(a, R.id.open));
		assertEquals(DF.format(d.getHigh()), text(a, R.id.high));
		assertEquals(DF.format(d.getLow()), text(a, R.id.low));
		colour(a, R.id.high, d.getHigh(), d.getClose());
		colour(a, R.id.low, d.getLow(), d.getClose());

		View chart = a.findViewById(R.id.my_charts_view1);
		TestSupport.waitUntil("bars", () -> !title(chart).isEmpty());
		View set = a.findViewById(R.id.set_time), column = a.findViewById(R.id.rl_column);
		// set_time hides the period column and a second click shows it again.
		set.performClick();
		assertEquals(View.GONE, column.getVisibility());
		set.performClick();
		assertEquals(View.VISIBLE, column.getVisibility());
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.mRadioGroup_content);
		// Nine period tabs. Clicking the last one, 年线, selects it and leaves tab 1 unselected.
		assertEquals(9, tabs.getChildCount());
		tabs.getChildAt(8).performClick();
		assertEquals("年线", text(a, R.id.txt_time));
		assertTrue(tabs.getChildAt(8).isSelected() && !tabs.getChildAt(1).isSelected());
		// the stand-in's year bars start every 365 days from 1970; the last bar opens at the last start
		long year = 365 * 86400000L;
		// Integer division floors the current time to the last multiple of 365 days.
		double open = StandInServer.price(d.getCode(), new Date().getTime() / year * year);
		// Splitting the title on runs of non-numeric characters gives an empty first element,
		// because the text starts with a label; index 1 is the open. For example, "开:1.50  高:2.00"
		// splits to "", "1.50", "2.00".
		TestSupport.waitUntil("year bars", () -> Math.abs(open - Double.parseDouble(title(chart).split("[^0-9.]+")[1])) < 0.001);
	}

	@Test
	public void previousNextStopAtEnds() {
		Intent in = openRow(false, 0);
		ArrayList<HQData> list = in.getParcelableArrayListExtra("list");
		HQItemActivity a = Robolectric.buildActivity(HQItemActivity.class, in).setup().get();
		// Going left at the first item stays on index 0.
		click(a, R.id.left_btn);
		assertEquals(list.get(0).getName(), text(a, R.id.xq_name));
		assertEquals(DF.format(list.get(0).getNewPrice()), text(a, R.id.newPrice));
		// Right clicks from index 0 reach index 4 after four clicks; the fifth click stays there,
		// hence Math.min(i, 4).
		for (int i = 1; i <= 5; i++) {
			click(a, R.id.right_btn);
			assertEquals(list.get(Math.min(i, 4)).getName(), text(a, R.id.xq_name));
		}
		// the last item 欧元美元 keeps four decimals
		assertEquals(new DecimalFormat("0.0000").format(list.get(4).getNewPrice()), text(a, R.id.newPrice));
		// Going left from the end returns to index 3.
		click(a, R.id.left_btn);
		assertEquals(list.get(3).getName(), text(a, R.id.xq_name));
		assertEquals(DF.format(list.get(3).getNewPrice()), text(a, R.id.newPrice));
	}

	@Test
	public void chartDetail() {
		// 黄金T+D, whose code "AU+TD" must reach the server whole
		Intent in = openRow(false, 2);
		// The server is down when the screen opens, so no bars load.
		TestSupport.useServer(true);
		HQItemActivity a = Robolectric.buildActivity(HQItemActivity.class, in).setup().get();
		View chart = a.findViewById(R.id.my_charts_view1);
		long first = System.currentTimeMillis();
		// Two quick taps on a chart with no bars toast 等待曲线加载完成 and open nothing.
		chart.performClick();
		chart.performClick();
		assertEquals("等待曲线加载完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// server back: a period tab reloads the chart
		TestSupport.useServer(false);
		((ViewGroup) a.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
		TestSupport.waitUntil("bars", () -> !title(chart).isEmpty());
		// Waiting more than 2.1 s after the first taps keeps them from pairing with the next tap.
		// One tap then starts nothing, and a second opens the detail screen with request code 120.
		TestSupport.waitUntil("2 s after those taps", () -> System.currentTimeMillis() - first > 2100);
		chart.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		chart.performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(120, r.requestCode & 0xffff);
		HQData d = (HQData) r.intent.getParcelableArrayListExtra("hqlist").get(0);
		// values as launched, before onResume starts the refresh of the top price
		ActivityController<MyFragmentDetailActivity> c = Robolectric.buildActivity(MyFragmentDetailActivity.class, r.intent).create();
		MyFragmentDetailActivity m = c.get();
		// The activity is only created, so these labels still hold the values from the intent.
		assertEquals(DF.format(d.getNewPrice()), text(m, R.id.xianjia));
		assertEquals(DF.format(d.getChange()), text(m, R.id.zhangdiefu));
		assertEquals(percent(d), text(m, R.id.baifenbi));
		assertEquals(DF.format(d.getHigh()) + " " + DF.format(d.getLow()) + " " + DF.format(d.getOpen()) + " "
				+ DF.format(d.getClose()), values(m));

		c.start().resume().visible();
		View k = m.findViewById(R.id.my_charts_view1);
		TestSupport.waitUntil("detail bars", () -> !title(k).isEmpty());
		// A press at the middle of the chart, 50 px down, switches the title from the latest bar
		// to the touched one.
		k.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, k.getWidth() / 2, 50, 0));
		String[] bar = title(k).split("[^0-9.]+");
		String touched = "";
		// Reorders the title's open, high, low and close (indices 1 to 4) into the high, low,
		// open, close order of the value labels. For example, "开:1 高:3 低:0.5 收:2" gives "3.00 0.50
		// 1.00 2.00".
		for (int i : new int[] { 2, 3, 1, 4 }) {
			touched += " " + DF.format(Double.parseDouble(bar[i]));
		}
		assertEquals(touched.trim(), values(m));
		// the latest bar is asked for every 3 s while the screen is on, not while it is paused
		String latest = "/api/r?products=AU%2bTD";
		c.pause();
		// The first window after pausing lets requests already under way finish; the next window
		// must see none.
		TestSupport.hits(latest, 10);
		assertEquals(0, TestSupport.hits(latest, 300));
		c.resume();
		assertTrue(TestSupport.hits(latest, 50) > 0);
		m.findViewById(R.id.close).performClick();
		// The close button finishes the detail screen with result 130.
		assertEquals(130, shadowOf(m).getResultCode());
		assertTrue(m.isFinishing());
	}

	@Test
	public void quoteRefreshRunsOnceOutlivesFailuresAndPausesWithTheScreen() {
		Intent in = openRow(false, 2);
		String quote = "/realtime/products?codes=AU%2bTD";
		// The server is down at start, so the first quote requests fail.
		TestSupport.useServer(true);
		ActivityController<HQItemActivity> c = Robolectric.buildActivity(HQItemActivity.class, in).setup();
		// Counts live Volley dispatcher threads so that moving left and then right can be shown to
		// reuse the request queue rather than start another.
		long dispatchers = dispatchers();
		click(c.get(), R.id.left_btn);
		click(c.get(), R.id.right_btn);
		assertEquals("黄金T+D", text(c.get(), R.id.xq_name));
		assertEquals("no new request queue", dispatchers, dispatchers());
		TestSupport.hits(quote, 30);
		TestSupport.useServer(false);
		int n = TestSupport.hits(quote, 100);
		// With the server back, the window that the message reads as 10 s must see one to seven
		// quote requests: the earlier failures did not end the refresh, and only one refresh loop
		// runs.
		assertTrue(n + " quote requests in 10 s", n > 0 && n <= 7);
		c.pause();
		TestSupport.hits(quote, 10);
		// Same check as the chart detail: after one window for requests under way, a paused screen
		// sends no quote requests.
		assertEquals(0, TestSupport.hits(quote, 50));
		c.resume();
		assertTrue(TestSupport.hits(quote, 50) > 0);
	}

	@Test
	public void commaDecimalLocale() {
		Intent in = openRow(false, 0);
		Locale old = Locale.getDefault();
		// Under GERMANY the decimal separator is a comma. The finally block restores the default
		// locale so other tests keep theirs.
		Locale.setDefault(Locale.GERMANY);
		try {
			HQItemActivity a = Robolectric.buildActivity(HQItemActivity.class, in).setup().get();
			HQData d = (HQData) in.getParcelableArrayListExtra("list").get(0);
			assertEquals(percent(d), text(a, R.id.change));
			View chart = a.findViewById(R.id.my_charts_view1);
			TestSupport.waitUntil("bars", () -> !title(chart).isEmpty());
			// Bars have loaded, so two taps open the chart detail at once.
			chart.performClick();
			chart.performClick();
			Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
			MyFragmentDetailActivity m = Robolectric.buildActivity(MyFragmentDetailActivity.class, detail).create().get();
			assertEquals(percent((HQData) detail.getParcelableArrayListExtra("hqlist").get(0)), text(m, R.id.baifenbi));
		} finally {
			Locale.setDefault(old);
		}
	}

	static long dispatchers() {
		// Counts live NetworkDispatcher threads across the JVM; each started Volley RequestQueue
		// runs its own.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	/**
	 * The detail screen's value labels in high, low, open, close order, joined by spaces.
	 */
	static String values(Activity m) {
		return text(m, R.id.max_value) + " " + text(m, R.id.min_value) + " " + text(m, R.id.open_value) + " "
				+ text(m, R.id.close_value);
	}
}
