/*
 * Checks the saved price warnings of the user whose phone is stored in the "config" preferences,
 * and posts a notification for each threshold a live quote crosses. onStartCommand collects that
 * user's product codes and requests all their quotes at once. For each quote, check tests the
 * price and daily thresholds, and codes with a five-minute threshold also get a bar request whose
 * last bar drives a second check. Each check rereads the saved table, clears the thresholds that
 * fired and writes the table back.
 */
package com.prileria.tzzj.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.entity.StockWarning;
import com.prileria.tzzj.sql.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 由 PollingUtils 定时启动：取登录用户的预警（AddYJFragment 存在 "yujing" 表），
 * 查行情，触发的阀值发通知并置空存回，所以每个阀值只提醒一次。
 */
public class PollingService extends Service {
	/** AddYJFragment 保存预警的表 */
	public static final String TABLE = "yujing";
	// 通知文字，顺序同 StockWarning 的六个阀值
	private static final String[] LABELS = { "价格高于 ", "价格低于 ",
			"日涨幅达到 ", "日跌幅达到 ", "五分钟涨幅达到 ", "五分钟跌幅达到 " };
	private RequestQueue queue;
	private FileUtil fileUtil;
	/**
	 * Set on each start and read by the later check callbacks to pick this user's warnings.
	 */
	private String phone;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		queue = Volley.newRequestQueue(this);
		fileUtil = new FileUtil(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		phone = getSharedPreferences("config", MODE_PRIVATE).getString("phone", "");
		// 本用户预警的商品，及其中设了五分钟阀值的
		final List<String> codes = new ArrayList<String>();
		final Set<String> fiveCodes = new HashSet<String>();
		JSONArray array = readWarnings(fileUtil);
		for (int i = 0; i < array.length(); i++) {
			StockWarning w = new StockWarning(array.optJSONObject(i));
			// Warnings of other users stay in the table but are skipped.
			if (!phone.equals(w.getUserId()))
				continue;
			// Each code is requested once however many warnings name it, so an index into codes
			// matches the same index in the response.
			if (!codes.contains(w.getProductCode()))
				codes.add(w.getProductCode());
			if (w.getFiveIncreaseRange() != null || w.getFiveDropRange() != null)
				fiveCodes.add(w.getProductCode());
		}
		// With no warnings for this user, no request is made.
		if (codes.isEmpty())
			return START_NOT_STICKY;
		StringBuilder url = new StringBuilder(
				"http://pull.api.fxgold.com/realtime/products?codes=");
		for (int i = 0; i < codes.size(); i++) {
			if (i > 0)
				url.append(',');
			// A plus sign would be read as a space in a query string, so it is sent as %2b.
			url.append(codes.get(i).replace("+", "%2b"));
		}
		// 返回的报价与 codes 顺序相同
		queue.add(new JsonArrayRequest(url.toString(),
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// Bounded by both lengths, so the loop never indexes past either the
						// response or codes.
						for (int i = 0; i < response.length() && i < codes.size(); i++) {
							String code = codes.get(i);
							JSONObject quote = response.optJSONObject(i);
							check(code, quote, null);
							if (fiveCodes.contains(code))
								requestBar(code, quote);
						}
					}
				}, null));
		// With START_NOT_STICKY the system does not restart the service if the process is killed;
		// the next scheduled start runs it again.
		return START_NOT_STICKY;
	}

	// 取最近十分钟的 5 分钟 K 线，用最后一根查五分钟阀值
	private void requestBar(final String code, final JSONObject quote) {
		// Example: at now = 1,000,000 ms the window runs from 400,000 to 1,000,000, ten minutes
		// back.
		long now = System.currentTimeMillis();
		String url = "http://pull.api.fxgold.com/api/h?product="
				+ code.replace("+", "%2b") + "&period=2&from="
				+ (now - 10 * 60 * 1000) + "&to=" + now;
		queue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// An empty result skips the five-minute check; the last element is taken as the
				// latest bar.
				if (response.length() > 0)
					check(code, quote, response.optJSONObject(response.length() - 1));
			}
		}, null));
	}

	/**
	 * bar 为 null 时查价格与日涨跌阀值，否则只查五分钟阀值。每次重读保存的预警，
	 * 所以已触发（已置空）的阀值不会再提醒，期间新加的预警也不会被覆盖。
	 */
	private void check(String code, JSONObject quote, JSONObject bar) {
		double price = quote.optDouble("price");
		// changeRatio is a fraction, so 0.0123 becomes 1.23 to compare with percent thresholds.
		double day = quote.optDouble("changeRatio") * 100;
		double five = 0;
		if (bar != null)
			five = (price - bar.optDouble("open")) / bar.optDouble("open") * 100;
		// Indexed like the thresholds below: two price slots, two day slots, two five-minute
		// slots.
		double[] values = { price, price, day, day, five, five };
		JSONArray array = readWarnings(fileUtil);
		boolean changed = false;
		for (int i = 0; i < array.length(); i++) {
			StockWarning w = new StockWarning(array.optJSONObject(i));
			if (!phone.equals(w.getUserId()) || !code.equals(w.getProductCode()))
				continue;
			Float[] t = { w.getStockPriceUp(), w.getStockPriceDown(),
					w.getDayIncreaseRange(), w.getDayDropRange(),
					w.getFiveIncreaseRange(), w.getFiveDropRange() };
			boolean fired = false;
			for (int k = 0; k < t.length; k++) {
				// Skips empty slots, skips slots 4 and 5 when no bar was given, and skips slots 0
				// to 3 when one was.
				if (t[k] == null || (k >= 4) != (bar != null))
					continue;
				// 偶数项是上限；跌幅阀值填的是正数，比较时取负
				boolean crossed = k % 2 == 0 ? values[k] >= t[k]
						: values[k] <= (k == 1 ? t[k] : -t[k]);
				// Example: a day drop threshold of 2 fires when the day change is -2.0 or lower; a
				// price-low threshold of 1800 fires at a price of 1800 or below.
				if (crossed) {
					// w.getId() * 10 + k gives each warning its own id per slot, so two thresholds
					// of one warning do not replace each other's notification.
					showNotification(w.getId() * 10 + k, code, LABELS[k] + t[k]
							+ (k < 2 ? "" : "%") + "，现价 " + price);
					// Clearing the slot leaves the rewritten warning with only the thresholds that
					// did not fire.
					t[k] = null;
					fired = true;
				}
			}
			if (fired) {
				StockWarning left = new StockWarning(w.getId(), w.getUserId(),
						w.getProductCode(), t[0], t[1], t[2], t[3], t[4], t[5],
						w.getWarningMethod());
				try {
					array.put(i, new JSONObject(left.toJson()));
					changed = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The table is written only when something fired, so unchanged data is not rewritten.
		if (changed)
			fileUtil.saveData(TABLE, array.toString());
	}

	/** 保存的全部预警，没有时为空数组 */
	public static JSONArray readWarnings(FileUtil fileUtil) {
		String text = fileUtil.read(TABLE);
		try {
			// Missing text or text that is not a JSON array both give an empty array, so callers
			// can loop without extra checks.
			return text.isEmpty() ? new JSONArray() : new JSONArray(text);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void showNotification(int id, String title, String text) {
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.customer_notitfication_layout_one);
		views.setTextViewText(R.id.m_title, title);
		views.setTextViewText(R.id.m_text, text);
		// 应用 targetSdk 22，不需要通知渠道；build() 要 API 16，minSdk 14 用 getNotification()
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContent(views)
				.setAutoCancel(true).getNotification();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification for that warning slot.
		manager.notify(id, notification);
	}
}
