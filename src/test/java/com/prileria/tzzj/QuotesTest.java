/*
 * Checks the quote lists on MainActivity's ViewPager pages, the ZiHQFragment selection kept in
 * defaulthq preferences, that polling stops on destroy, and the parsers that turn quote JSON into
 * HQData. The helpers at the end read rows for the tests. checkServerRows compares them with the
 * prices StandInServer computes for the same code and clock. background ORs row colours to detect
 * a highlight. TestSupport.waitUntil runs the main looper between checks, since replies are
 * delivered there.
 */
package com.prileria.tzzj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prileria.tzzj.activity.HQItemActivity;
import com.prileria.tzzj.activity.MainActivity;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.HQentity;
import com.prileria.tzzj.parse.HQDataParse;
import com.prileria.tzzj.parse.HQListDataParse;
import com.prileria.tzzj.sql.FileUtil;
import com.prileria.tzzj.tool.HQTitleUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

	@Test
	public void categoryShowsSavedResponseWhileServerGoneThenServerPrices() {
		Context app = RuntimeEnvironment.getApplication();
		// Stores a response under xhhj before the activity starts; useServer(true) sends requests
		// to a closed port, so only this saved text can fill the page.
		new FileUtil(app).saveData("xhhj", "[{\"code\":\"XAG\",\"price\":31.257,\"preClose\":31,\"change\":0.257,"
				+ "\"changeRatio\":-0.0123},{\"code\":\"XAU\",\"price\":2345.6,\"preClose\":2300,\"change\":45.6}]");
		TestSupport.useServer(true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.mViewPager);
		pager.setCurrentItem(2);
		ListView list = list(pager, 2);
		TestSupport.waitUntil("saved rows", () -> list.getChildCount() == 2 && !"--".equals(text(list, 1, R.id.newP)));
		// 31.257 shows as 31.26, and the percent comes from changeRatio: -0.0123 gives -1.23%
		// although change is positive. The XAU entry has no changeRatio, so it shows +0.00%
		// despite a change of 45.6.
		assertEquals("[现货白银 31.26 -1.23%, 现货黄金 2345.60 +0.00%]", rows(list).toString());
		TestSupport.useServer(false);
		checkServerRows(list, HQTitleUtil.getXHHJ(), "\\d+\\.\\d{2}");
		// list calls getView() without a null check, so page 1's fragment view must already exist
		// here; its prices must carry four decimals.
		checkServerRows(list(pager, 1), HQTitleUtil.getQQWH(), "\\d+\\.\\d{4}");
		// A changed price colours a row and the colour is later cleared; background is zero only
		// when no row has a non-zero ColorDrawable colour.
		TestSupport.waitUntil("changed price highlighted", () -> background(list) != 0);
		TestSupport.waitUntil("highlight cleared", () -> background(list) == 0);
	}

	@Test
	public void ziXuanShowsDefaultThenEditedThenEmptySelection() {
		TestSupport.useServer(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = list((ViewPager) a.findViewById(R.id.mViewPager), 0);
		ArrayList<HQentity> def = HQTitleUtil.getDefaultItem();
		checkServerRows(list, def, "\\d+\\.\\d{2,4}");
		Set<String> names = new HashSet<String>();
		for (HQentity e : def) {
			names.add(e.getName());
		}
		// The default selection is saved by name, as a set under hqdef.
		assertEquals(names, prefs(a).getStringSet("hqdef", null));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent item = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(HQItemActivity.class.getName(), item.getComponent().getClassName());
		prefs(a).edit().putStringSet("hqdef", new HashSet<String>(Arrays.asList("道琼斯", "美小麦"))).commit();
		// right after a reply is shown, so no request for the old codes is under way
		TestSupport.waitUntil("a reply", () -> background(list) != 0);
		// Result code 200 from HQItemActivity makes the page reload its selection from hqdef, here
		// the two names just written.
		shadowOf(a).receiveResult(item, 200, null);
		checkServerRows(list, HQTitleUtil.getZiXuanItem(new ArrayList<String>(Arrays.asList("道琼斯", "美小麦"))),
				"\\d+\\.\\d{2}");
		prefs(a).edit().putStringSet("hqdef", new HashSet<String>()).commit();
		TestSupport.waitUntil("a reply", () -> background(list) != 0);
		shadowOf(a).receiveResult(item, 200, null);
		// An empty hqdef set leaves no rows at all instead of falling back to the default items.
		TestSupport.waitUntil("empty selection", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void pollingEndsWithTheScreen() {
		TestSupport.useServer(false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.mViewPager)).setCurrentItem(9);
		// Builds the target exactly as the hits map keys it, path plus raw query: codes A and B
		// give /realtime/products?codes=A,B.
		String ldjs = "/realtime/products?codes=";
		for (HQentity e : HQTitleUtil.getLDJS()) {
			ldjs += (ldjs.endsWith("=") ? "" : ",") + e.getCode();
		}
		String key = ldjs;
		TestSupport.waitUntil("伦敦金属 asked for", () -> TestSupport.SERVER.hits.containsKey(key));
		c.pause().stop().destroy();
		// The first 50 steps let requests already under way finish; the next 300 steps, 30 s of
		// looper time, must bring none.
		TestSupport.hits(key, 50);
		assertEquals(0, TestSupport.hits(key, 300));
	}

	@Test
	public void savedQuotesParseAndFillWhatTheServerLeftOut() throws Exception {
		HQData d = new HQData(31.25, 0.5, 0.016, "XAG", 30.9, 30.75, "现货白银", 32, 30, 1234L, 100);
		HQData r = HQDataParse.parseHQData("现货白银", d.toJson());
		// A toJson and parseHQData round trip keeps every number exactly, hence the zero delta.
		assertArrayEquals(new double[] { 31.25, 0.5, 0.016, 30.9, 30.75, 32, 30, 1234, 100 }, new double[] {
				r.getNewPrice(), r.getChange(), r.getChangePercent(), r.getOpen(), r.getClose(), r.getHigh(),
				r.getLow(), r.getTime(), r.getBaoliu() }, 0);
		assertEquals("XAG现货白银", r.getCode() + r.getName());
		ArrayList<HQentity> ents = HQTitleUtil.getZiXuanItem(new ArrayList<String>(Arrays.asList("欧元美元", "现货黄金")));
		@SuppressWarnings("unchecked")
		List<HQData> parsed = (List<HQData>) HQListDataParse.parseHQData("[{\"code\":\"XAU\",\"price\":1},"
				+ "{\"code\":\"NONE\",\"price\":2},{\"code\":\"EURUSD\",\"price\":3}]", ents).get("hqlist");
		// NONE matches no entity and is dropped. Results follow the JSON order, XAU before EURUSD,
		// and take name and baoliu from the matching entity: 100 and 10000.
		assertEquals(2, parsed.size());
		assertEquals("XAU现货黄金100 EURUSD欧元美元10000", parsed.get(0).getCode() + parsed.get(0).getName()
				+ parsed.get(0).getBaoliu() + " " + parsed.get(1).getCode() + parsed.get(1).getName()
				+ parsed.get(1).getBaoliu());

		// Saves the XAG quote in hqdata preferences, keyed by code, for the app to use when a
		// reply leaves that code out.
		RuntimeEnvironment.getApplication().getSharedPreferences("hqdata", 0).edit().putString("XAG", d.toJson())
				.commit();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/realtime/products", x -> {
			// substring(6) drops the codes= prefix and %2b turns back into +. Every code but XAG
			// gets price 7 and change 1, so XAU,XAG,EURUSD yields two objects.
			String q = "", codes = x.getRequestURI().getRawQuery().substring(6).replace("%2b", "+");
			for (String c : codes.split(",")) {
				q += c.equals("XAG") ? "" : (q.isEmpty() ? "" : ",") + "{\"code\":\"" + c + "\",\"price\":7,\"change\":1}";
			}
			byte[] b = ("[" + q + "]").getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		try {
			TestSupport.useServer(false);
			// Must follow useServer, which would otherwise overwrite the port; requests now reach
			// this server instead of SERVER.
			System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = list((ViewPager) a.findViewById(R.id.mViewPager), 0);
			TestSupport.waitUntil("rows", () -> rows(list).contains("现货黄金 7.00 +0.00%"));
			// The XAG row comes from the saved quote: 31.25 with changePercent 0.016 shown as
			// +1.60%. XAU shows +0.00% because the reply has change but no changeRatio.
			assertTrue(rows(list).toString(), rows(list).contains("现货白银 31.25 +1.60%"));
		} finally {
			s.stop(0);
		}
	}

	private static android.content.SharedPreferences prefs(MainActivity a) {
		return a.getSharedPreferences("defaulthq", 0);
	}

	private static ListView list(ViewPager pager, int page) {
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.hq_list);
	}

	/** waits until the rows carry the entities' names and the stand-in's current prices */
	private static void checkServerRows(ListView list, List<HQentity> ents, String format) {
		TestSupport.waitUntil("server rows", () -> {
			if (list.getChildCount() != ents.size()) {
				return false;
			}
			for (int i = 0; i < ents.size(); i++) {
				String code = ents.get(i).getCode(), p = text(list, i, R.id.newP), pc = text(list, i, R.id.changePer);
				long now = System.currentTimeMillis();
				// pre is the price at the start of the UTC day, the value StandInServer sends as
				// preClose.
				double price = StandInServer.price(code, now), pre = StandInServer.price(code, now / 86400000 * 86400000);
				// The shown price was fetched a little earlier, so it may differ by 0.3% plus
				// 0.01, which at 2000 allows 6.01; the percent may differ by 0.35 points.
				if (!ents.get(i).getName().equals(text(list, i, R.id.item_name)) || !p.matches(format)
						|| Math.abs(Double.parseDouble(p) - price) > price * 0.003 + 0.01
						|| !pc.matches("[+-]\\d+\\.\\d{2}%")
						|| Math.abs(Double.parseDouble(pc.replace("%", "")) - (price - pre) / pre * 100) > 0.35) {
					return false;
				}
			}
			return true;
		});
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list, i, R.id.item_name) + " " + text(list, i, R.id.newP) + " " + text(list, i, R.id.changePer));
		}
		return rows;
	}

	private static int background(ListView list) {
		int sum = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Colours are ORed, so a single highlighted row makes the sum non-zero.
			sum |= row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
		}
		return sum;
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
