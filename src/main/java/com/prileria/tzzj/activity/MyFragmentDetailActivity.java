/*
 * Shows a full-screen candlestick chart and a quote header for the first instrument in the list
 * passed in the intent, and fills both from Volley JSON requests. onCreate binds the views, reads
 * the instrument and fills the header in that order. onResume starts two background loops: one
 * requests the newest bar every 3 seconds, and the other checks the clock every 30 seconds and
 * reloads history when the minute is a multiple of refTime. Tapping a period tab sets jg, refTime
 * and period and reloads history. Replies overwrite the shared fields ohlc and endk, then redraw
 * through drawCharts, while myHandler updates labels.
 */
package com.prileria.tzzj.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.entity.ENDKLine;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.HistoryK;
import com.prileria.tzzj.k.KChartsView;
import com.prileria.tzzj.k.OHLCEntity;
import com.prileria.tzzj.view.ColumTitleZDY;
import com.prileria.tzzj.view.ColumnHorizontalScrollView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * k线
 */
public class MyFragmentDetailActivity extends Activity implements View.OnClickListener, KChartsView.SetDataListener{
	/** 品种数据对象  */
	private HQData hqData;
	/** TOP面板  */
	private  ImageView refresh_view,close;
	private TextView max_value,min_value,open_value,close_value;
	private TextView top_xianjia,top_diezhang,top_bili;
	
	/**
	 * initGetIntent fills these from the intent's instrument, and setViewValue writes them over
	 * the header labels on every call.
	 */
	private double high,low,open,yesterday;
	private double hisClose,hisHigh,hisLow;
	private TextView xianjia;
	/** 品种代号  */
	private String breed;
	/** 当前时间  */
	private long curTime;
	/** K线显示 */
	private ColumTitleZDY titleZDY;
	private final String[] titles = new String[] {"1分钟", "5分钟","15分钟","30分钟","60分钟","日线", "周线", "月线","年线"};
	private String time = "1";

	/** 报价界面绘制K线显示  */
	private KChartsView mMyChartsView;
	/**
	 * ohlc holds bars in reply order, and drawCharts hands the chart a reversed copy. RequestH
	 * points ohlcData at the same list.
	 */
	private List<OHLCEntity> ohlcData,ohlc = new ArrayList<OHLCEntity>();
	/***默认时间为5分  */
	private long jg = 30 * 10 * 60;
	/***如果是5分钟，默认刷新时间为5  */
	private int refTime = 5;
	/** 默认周期为5分钟  */
	private int period = 2;
	private ArrayList<HQData> dataList = new ArrayList<HQData>();
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** 分类栏子项的宽度  */
	private int mItemWidth;
	/** K线分类栏容器  */
	private LinearLayout mRadioGroup_content;
	private RelativeLayout rl_column;
	/** 分类栏目滚动视图 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/** 选择的分类所在序号   默认是1（5分钟） */
	private int columnSelectIndex = 1;
	private DecimalFormat df1 = null;
	private DecimalFormat zdf = new DecimalFormat("0.00");
	/** 实时最新K线数据  */
	private OHLCEntity endk;
	private boolean isMove = false;
	private boolean isR = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.self_heng_k);
		findViewById(R.id.heng_lay).setBackgroundColor(Color.parseColor("#0075CF"));
		// endk must exist before the first RequestEndK reply writes into it and before myHandler
		// reads it.
		endk = new OHLCEntity();
		// Views must be bound before setViewValue writes into them, and initGetIntent must set
		// hqData first, so these three calls keep this order.
		initFindView();
		initGetIntent();
		setViewValue();
	}
	
	/**
	 * Creates the queue once. Every call then starts it and queues a ClearCacheRequest on a
	 * DiskBasedCache over the "volley" folder in the app cache dir.
	 */
	private RequestQueue getRequestQueue(){
		if(queue == null)
			queue = Volley.newRequestQueue(this);
		
		/** 清理缓存网络数据  */
		File cacheDir = new File(getCacheDir(), "volley");
		DiskBasedCache cache = new DiskBasedCache(cacheDir);
		queue.start();
		queue.add(new ClearCacheRequest(cache, null));
		
		return queue;
	}
	
	/** 接收到前面传过来的HQDta对象的list  */
	private void initGetIntent() {
		// The extra must be non-null and non-empty, or get(0) fails.
		dataList = getIntent().getParcelableArrayListExtra("hqlist");
		/** 取出点击行情或自选 品种对象  */
		hqData = dataList.get(0);
		
		// "+" goes in the query as "%2b", or the server reads a space
		breed = hqData.getCode().replace("+", "%2b");
		open = hqData.getOpen();
		yesterday = hqData.getClose();
		high = hqData.getHigh();
		low = hqData.getLow();
		
		queue = getRequestQueue();
		curTime = new Date().getTime();
	}
	
	/**
	 * Returns 0 when s < z, 1 when they are equal, and 2 when s > z. For example, high 1802.5
	 * against close 1800 gives 2, so the label turns red.
	 */
	private int checkChange(double s,double z){
		if(s < z){
			/** 跌  */
			return 0;
		}else if(s == z){
			/** 平  */
			return 1;
		}else{
			/** 涨  */
			return 2;
		}
	}
	/**
	 * 设置数据
	 */
	private void setViewValue() {
		// A baoliu of exactly 10000 selects four decimals; any other value shows two.
		int baoliu = hqData.getBaoliu();
		double closePrice = hqData.getClose();
		if(baoliu == 10000){
			df1= new DecimalFormat("0.0000");
		}else{
			df1= new DecimalFormat("0.00");
		}
		
		double changePercent = hqData.getChangePercent();
		// changePercent is a fraction. %f with Locale.US keeps a dot so parseDouble works, then
		// ×100: 0.0123 gives 1.23, shown as "+1.23%".
		double percentValue = Double.parseDouble(String.format(Locale.US, "%f", changePercent)) * 100;
		String percent = zdf.format(percentValue);
		// zdf output is never empty, so the first character tells a negative value apart; every
		// other value gets a "+".
		String str = percent.substring(0,1);
		if(!"-".equals(str)){
			percent = "+" + percent;
		}
		top_bili.setText(percent + "%");
		
		double newPrice = hqData.getNewPrice();
		top_xianjia.setText(df1.format(newPrice));
		
		double highPrice = hqData.getHigh();
		max_value.setText(df1.format(highPrice));
		// Colors compare against the previous close; an equal value leaves the label's current
		// color.
		int zd = checkChange(highPrice, closePrice);
		switch (zd) {
		case 0:
			max_value.setTextColor(Color.GREEN);
			break;
		case 1:
			
			break;
		case 2:
			max_value.setTextColor(Color.RED);
			break;
		default:
			break;
		}
		
		double lowPrice = hqData.getLow();
		min_value.setText(df1.format(lowPrice));
		
		int zd1 = checkChange(lowPrice,closePrice);
		switch (zd1) {
		case 0:
			min_value.setTextColor(Color.GREEN);
			break;
		case 1:
			
			break;
		case 2:
			min_value.setTextColor(Color.RED);
			break;
		default:
			break;
		}
		
		double openPrice = hqData.getOpen();
		open_value.setText(df1.format(openPrice));
		top_diezhang.setText(df1.format(hqData.getChange()));
		
		// The values the screen was opened with; close_value shows the previous close.
		max_value.setText(df1.format(high));
		min_value.setText(df1.format(low));
		open_value.setText(df1.format(open));
		close_value.setText(df1.format(yesterday));
		
		// RequestPrice replies call setViewValue again, so the listener and layout params are set
		// again each time.
		mMyChartsView = (KChartsView) findViewById(R.id.my_charts_view1);
		mMyChartsView.setDataListener(this);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		mMyChartsView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT));
		
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
	}

	private void initFindView() {
		refresh_view = (ImageView) findViewById(R.id.refresh_view);
		refresh_view.setOnClickListener(this);
		
		max_value = (TextView) findViewById(R.id.max_value);
		min_value = (TextView) findViewById(R.id.min_value);
		open_value = (TextView) findViewById(R.id.open_value);
		close_value = (TextView) findViewById(R.id.close_value);
		
		top_xianjia = (TextView) findViewById(R.id.xianjia);
		top_diezhang = (TextView) findViewById(R.id.zhangdiefu);
		top_bili = (TextView) findViewById(R.id.baifenbi);
		
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		rl_column =  (RelativeLayout) findViewById(R.id.rl_column);
		
		setChangelView();
	}
	private void setChangelView() {
		initTabColumn();
	}
	
	/**
	 * 当栏目项发生变化时候调用
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = titles.length;
		// mScreenWidth and mItemWidth are not assigned in this class, so both are 0 here, and each
		// tab's right margin is 0.
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, null, null, null, rl_column);
		for (int i = 0; i < count; i++) {
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 3;
			params.rightMargin = mItemWidth;
			
			titleZDY = new ColumTitleZDY(this);
			titleZDY.setTextViewText(titles[i]);
			titleZDY.setTextSize(10);
			titleZDY.setTextColor(getResources().getColorStateList(R.color.white));
			if (columnSelectIndex == i) {
				titleZDY.setSelected(true);
			}
			titleZDY.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deselects every other tab and passes the clicked tab's title, found by its
					// position, to getTime. This relies on the child order matching titles.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							getTime(titles[i]);
						}
					}
				}
			});
			mRadioGroup_content.addView(titleZDY, i, params);
		}
	}
	/**
	 * 绘制
	 */
	private synchronized void drawCharts(){
		isR = false;
		mMyChartsView.reInitShowDataNum();
		List<OHLCEntity> putOhlc = new ArrayList<OHLCEntity>();
		for (int i = ohlc.size() - 1; i >= 0; i--) {
			putOhlc.add(ohlc.get(i));
		}
		mMyChartsView.setOHLCData(putOhlc);
		mMyChartsView.setShowTopTitles(true);
		mMyChartsView.postInvalidate();
	}
	
	@Override
	protected void onResume() {
		// The two loops end once the screen is finishing or paused; each resume starts them again.
		refreshEndK = new RefreshEndK();
		refreshEndK.start();
		// Loads history once right away, without waiting for the timed check.
		new RequestH().execute();
		refreshK = new RefreshK();
		refreshK.start();
		super.onResume();
	}
	/**
	 * volatile so the loop threads see the null that onPause writes.
	 */
	private volatile Thread refreshEndK, refreshK;
	@Override
	protected void onPause() {
		super.onPause();
		refreshEndK = null;
		refreshK = null;
	}
	/**   请求队列  */
	private RequestQueue queue;
	/**
	 * 每3秒请求一次实时K线最新数据
	 */
	class RefreshEndK extends Thread {
		@Override
		public void run() {
			super.run();
			// An interrupt only logs, and the loop goes on with its next check.
			while (!isFinishing() && refreshEndK == this) {
				// The AsyncTask only builds and queues the Volley request; the result arrives
				// through the listener.
				new RequestEndK().execute();
				try {
					sleep(3*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 *  请求实时K线最新数据
	 */
	class RequestEndK extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			JsonArrayRequest arrayRequest = new JsonArrayRequest(
					"http://pull.api.fxgold.com/api/r?products="+breed, 
					new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					// Each element overwrites endk, so with several elements only the last one
					// counts. getNewPrice goes into open, and handler case 0 shows that as the
					// current price.
					for (int i = 0; i < response.length(); i++) {
						historyK = new ENDKLine(response.optJSONObject(i),hqData.getBaoliu(),hqData.getName());
						/** 设置最新开盘价  */
						endk.setOpen(historyK.getNewPrice());
						endk.setClose(historyK.getClose());
						endk.setSymbol(historyK.getLabel());
						endk.setHigh(historyK.getHigh());
						endk.setLow(historyK.getLow());
						Date date = new Date(historyK.getTime());
						// The date is formatted in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String dateText = sdf.format(date);
						endk.setDate(dateText);
					}
					/** 绘制最新顶部最新开盘价格  */
					myHandler.sendEmptyMessage(0);
					drawCharts();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			queue.add(arrayRequest);
			return null;
		}
	}
	private ENDKLine historyK;
	/**
	 * 不间断刷新最新K线数据
	 */
	class RefreshK extends Thread{
		@Override
		public void run() {
			super.run();
			// Wakes every 30 s (5*6*1000), so a matching minute can trigger two reloads. With
			// refTime 3600, only minute 0 matches. The day-and-longer tabs keep the previous tab's
			// refTime.
			while(!isFinishing() && refreshK == this){
				/** 获取当前时间  */
				Time time = new Time("GMT+8");
				time.setToNow();
	            int minute = time.minute;
	            if(minute % refTime == 0){
	            	// isR is set to true here and set back to false by drawCharts.
	            	isR = true;
	            	new RequestH().execute();
	            }
				try {
					sleep(5*6*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * 请求历史K线最新数据
	 */
	class RequestH extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Example for the 1-minute tab: jg 7200 gives from = now - 7,200,000 ms, a 2-hour
			// window of 120 bars.
			curTime = new Date().getTime();
			long oldTime = curTime -  jg * 1000;
			String url = "http://pull.api.fxgold.com/api/h?product="+breed
					+"&period="+period+ "&from="+ oldTime +"&to="+curTime;
			
			JsonArrayRequest arrayRequest = new JsonArrayRequest(
					url, new Response.Listener<JSONArray>() {
						// Each RequestH builds its own listener, so each response starts from an
						// empty list.
						List<OHLCEntity> newOhlc = new ArrayList<OHLCEntity>();
						@Override
						public void onResponse(JSONArray response) {
							for (int i = 0; i < response.length(); i++) {
								HistoryK historyK = new HistoryK(response.optJSONObject(i),hqData.getBaoliu(),hqData.getName());
								OHLCEntity endData = new OHLCEntity();
								endData.setClose(historyK.getClose());
								endData.setHigh(historyK.getHigh());
								endData.setLow(historyK.getLow());
								endData.setOpen(historyK.getOpen());
								endData.setSymbol(historyK.getLabel());
								Date date = new Date(historyK.getTime());
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String dateText = sdf.format(date);
								endData.setDate(dateText);
								newOhlc.add(endData);
							}
							// Replaces the list as a whole, so an empty reply leaves the chart
							// with no bars.
							ohlc = newOhlc;
							ohlcData = ohlc;
							Message msg = new Message();
							// time stays "1" in this class, so what is 1, which makes the handler
							// stop the refresh spin.
							msg.what = Integer.parseInt(time);
							myHandler.sendMessage(msg);
							drawCharts();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
						}
					});
				queue.add(arrayRequest);
			return null;
		}
		
	}
	/**
	 * 获得K线时间刷新周期
	 * @param title
	 */
	private void getTime(String title){
		// Each window spans twice the period, times 30, in minutes: 60 bars per tab, except 120
		// for 1-minute. The year value 30*1051200*60 = 1,892,160,000 still fits an int. An unknown
		// title does nothing.
		switch (title) {
			case "1分钟":
				jg = 30 * 4 * 60;
				refTime = 1;
				period = 1;
				new RequestH().execute();
				break;
			case "5分钟":
				jg =  30 * 10 * 60;
				refTime = 5;
				period = 2;
				new RequestH().execute();
				break;
			case "15分钟":
				jg = 30 * 30 * 60;
				refTime = 15;
				period = 3;
				new RequestH().execute();
				break;
			case "30分钟":
				jg = 30 * 60 * 60;
				refTime = 30;
				period = 4;
				new RequestH().execute();
				break;
			case "60分钟":
				refTime = 3600;
				jg = 30 * 120 * 60;
				period = 5;
				new RequestH().execute();
				break;
			// Day, week, month and year leave refTime unchanged.
			case "日线":
				jg = 30 *2880* 60;
				period = 7;
				new RequestH().execute();
				break;
			case "周线":
				jg = 30 * 20160 * 60;
				period = 8;
				new RequestH().execute();
				break;
			case "月线":
				jg = 30 *86400  * 60;
				period = 9;
				new RequestH().execute();
				break;
			case "年线":
				jg = 30 * 1051200 * 60;
				period = 10;
				new RequestH().execute();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Spins the icon until a history reply sends message 1, then reloads both history and the
		// quote.
		case R.id.refresh_view:
			/** 刷新历史K线  */
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.ra);
			LinearInterpolator lir = new LinearInterpolator();
			anim.setInterpolator(lir);
			refresh_view.startAnimation(anim);
			new RequestH().execute();
			/** 刷新现价及其他  */
			new RequestPrice().execute();
			break;
		case R.id.close:
			// Code 130 tells the caller this screen was closed with the close button.
			setResult(130);
			finish();
			break;

		}
	}
	/**
	 * 实时更新最新价格 
	 */
	class RequestPrice extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			JsonArrayRequest arrayRequest = new JsonArrayRequest(
					"http://pull.api.fxgold.com/realtime/products?codes="+breed, 
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							// Only the first element is used; an empty reply leaves the header as
							// it is.
							if (response.length() > 0) {
								JSONObject object = response.optJSONObject(0);
								 hqData = new HQData(object,hqData.getBaoliu(),hqData.getName());
								 // setViewValue puts the stored open, high, low and previous-close
								 // values back into the four labels, so only the price, change and
								 // percent follow this reply.
								 setViewValue();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
			queue.add(arrayRequest);
			return null;
		}
	}

	@Override
	public void setData(OHLCEntity entity) {
		
		DecimalFormat df;
		if(hqData.getBaoliu() == 10000){
			df = new DecimalFormat("0.0000");
		}else{
			df = new DecimalFormat("0.00");
		}
		max_value.setText(df.format(entity.getHigh()));
		min_value.setText(df.format(entity.getLow()));
		open_value.setText(df.format(entity.getOpen()));
		close_value.setText(df.format(entity.getClose()));
		
	}

	/**
	 * Created during activity construction on the main thread, so messages from the loops and
	 * replies are handled on the UI thread. Code 0 refreshes the price, and codes 7 and 8 toggle
	 * isMove.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				/** 实时更新顶部最新价格  */
				if("".equals(endk.getOpen())){
					top_xianjia.setText("--");
				}else{
					top_xianjia.setText(df1.format(endk.getOpen()));
					top_xianjia.postInvalidate();
				}
				break;
			case 7:
				isMove =  true;
				break;
			case 8:
				isMove = false;
				break;
			case 10:
				if (ohlcData != null) {
					OHLCEntity entity = ohlcData.get(ohlc.size() - 1);
				}
			}
			// Only the history reply (what 1) stops the spin, not the case-0 update every 3 s.
			if(refresh_view != null && msg.what == 1)
				refresh_view.clearAnimation();
		};
	};
}
