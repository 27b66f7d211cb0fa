/*
 * Shows a quote header and a K-line chart for one product picked from lists passed in the host
 * activity's intent. onCreateView reads the lists and the index, fills the price fields and builds
 * the period tabs. Each setViewValue call starts a quote refresh that reschedules itself through
 * the handler, while RequestH fetches candles whose Volley reply is turned into OHLCEntity rows
 * and drawn by drawCharts. The handler is given to HQItemActivity in onAttach, which can step to
 * the previous or next product with messages 0 and 1. Span, period and product code are fields
 * read when each request runs, so a tab click changes what the next request asks for.
 */
package com.prileria.tzzj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.activity.HQItemActivity;
import com.prileria.tzzj.activity.MyFragmentDetailActivity;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.HQentity;
import com.prileria.tzzj.entity.HistoryK;
import com.prileria.tzzj.k.KChartsShowView;
import com.prileria.tzzj.k.OHLCEntity;
import com.prileria.tzzj.tool.BaseTools;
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

public class KLineMapFragment extends Fragment implements View.OnClickListener {
	private View view;
	private int position;// 当前商品在列表中的位置
	private String code;// 商品代码
	/**
	 * data is the quote being shown and entity its matching entry; both are picked by position
	 * from dataList and entitys, and RequestD replaces data with each new quote while entity stays
	 * fixed.
	 */
	private HQData data;
	private HQentity entity;
	private ArrayList<HQentity> entitys;
	private ArrayList<HQData> dataList;
	private HQItemActivity hqItemActivity;
	private RequestQueue  queue;

	private TextView newPrice_txt, // 最新价
			high_txt, low_txt, open_txt, change_txt;
	private ColumTitleZDY titleZDY;
	private final String[] titles = { "1分钟", "5分钟", "15分钟", "30分钟", "60分钟",
			"日线", "周线", "月线", "年线" };
	private List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();

	private int mScreenWidth = 0;
	private int mItemWidth;
	private RelativeLayout rl_column;
	private LinearLayout mRadioGroup_content, set_time; // 滚动的栏目项 LinearLayout
	private TextView txt_time;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private KChartsShowView mMyChartsView;

	/**
	 * Index 1 matches the starting period 2 and span 18000 s, so the highlighted tab and the first
	 * chart agree.
	 */
	private int columnSelectIndex = 1; // 默认选中的tab

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScreenWidth = BaseTools.getWindowsWidth(getActivity());
		// Each period tab gets this as its right margin: one sixteenth of the window width, so 67
		// px on a 1080 px screen.
		mItemWidth = mScreenWidth / 16;

		view = inflater.inflate(R.layout.xq_kx_fragment, null, false);

		// receiveIntent must run before initview, because initview formats the quote that
		// receiveIntent picks out.
		receiveIntent();
		
		initview();
		return view;
	}

	/**
	 * 创建一个请求队列，传递相应的参数。
	 * @return RequestQueue
	 */
	private RequestQueue getRequestQueue(){
		// One queue is reused across calls; every call also starts it and queues a request that
		// clears the disk cache in the volley folder of the cache directory, so each creation of
		// the view drops cached replies.
		if(queue==null){
			queue = Volley.newRequestQueue(getActivity());
		}
		File cacheDir=new File(getActivity().getCacheDir(),"volley");
		DiskBasedCache cache = new DiskBasedCache(cacheDir);
		queue.start();//队列
		queue.add(new ClearCacheRequest(cache, null));//清除缓存
		return queue;
	}
	
	// 初始化，包含了接收intent得数据，分类；
	private void receiveIntent(){
		queue=getRequestQueue();
		Intent intent = getActivity().getIntent();

		// The index comes from a static field of HQItemActivity, not from the intent.
		position = HQItemActivity.position;

		dataList = intent.getParcelableArrayListExtra("list");
		entitys = intent.getParcelableArrayListExtra("entity");
		initDt();
	}
	/**
	 * 初始化数据
	 */
	private void initDt(){
		if(queue==null){
			queue=Volley.newRequestQueue(getActivity());
		}
		// entitys and dataList must be in the same order and both hold an entry at position, or
		// get throws.
		entity = entitys.get(position);
		data = dataList.get(position);

		// "+" goes in the query as "%2b", or the server reads a space
		code = data.getCode().replace("+", "%2b");
	}
	/**
	 * 初始化界面
	 */
	private void initview() {
		newPrice_txt = (TextView) view.findViewById(R.id.newPrice);
		change_txt = (TextView) view.findViewById(R.id.change);
		open_txt = (TextView) view.findViewById(R.id.open);
		low_txt = (TextView) view.findViewById(R.id.low);
		high_txt = (TextView) view.findViewById(R.id.high);
		// 赋值
		setViewValue(data);
		// 滚动块控件
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view
				.findViewById(R.id.mRadioGroup_content);
		//时间按钮
		set_time = (LinearLayout) view.findViewById(R.id.set_time);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
		//时间文字
		txt_time = (TextView) view.findViewById(R.id.txt_time);
		//K线图view
		mMyChartsView = (KChartsShowView) view
				.findViewById(R.id.my_charts_view1);
		// 调整K线图宽度
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The chart gets the full display width in pixels and fills its parent's height.
		int width = display.getWidth();
		mMyChartsView.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mMyChartsView.setOnClickListener(this);

		set_time.setOnClickListener(this);
		setChangelView();
		
	}
	private DecimalFormat df1 = null;
	private DecimalFormat zdf=new DecimalFormat("0.00");
	//商品赋值
	private void setViewValue(HQData hq) {
		// 赋值 最高 最低 开盘
		int baoliu = data.getBaoliu();
		// A baoliu of 10000 selects four decimals for every price shown, any other value two.
		double closePrice = data.getClose();
		if (baoliu==10000){
			df1 = new DecimalFormat("0.0000");
		}else{
			df1 = new DecimalFormat("0.00");
		}
		// 涨跌幅
		double changePercent = data.getChangePercent();
		// The percent is rebuilt from a US-formatted string and scaled by 100: 0.0123 gives 1.23,
		// formatted as "1.23" and shown as "+1.23%", while -0.005 keeps its own sign as "-0.50%"
		// and 0 shows as "+0.00%".
		double percentValue=Double.parseDouble(String.format(Locale.US, "%f", changePercent))*100;
		String percent = zdf.format(percentValue);
		String substring = percent.substring(0, 1);
		if(!"-".equals(substring)){
			percent="+"+percent;
		}
		change_txt.setText(percent+"%");
		
		// 最新价
		
		double newPrice = data.getNewPrice();
		newPrice_txt.setText(df1.format(newPrice));
		
		double highPrice = data.getHigh();
		high_txt.setText(df1.format(highPrice));

		
		
		// High and low are colored against the previous close, green below it and red above it;
		// when equal, the color set by an earlier call stays, since these text views are reused.
		int checkChange = checkChange(highPrice, closePrice);
		switch (checkChange) {
		case 0://绿
			high_txt.setTextColor(Color.GREEN);
			break;
		case 2://红
			high_txt.setTextColor(Color.RED);
			break;
		default:
			break;
		}
		//最低
		double lowPrice = data.getLow();
		low_txt.setText(df1.format(lowPrice));
		int checkChange2 = checkChange(lowPrice, closePrice);
		switch (checkChange2) {

		case 0://绿
			low_txt.setTextColor(Color.GREEN);
			break;
		case 2://红
			low_txt.setTextColor(Color.RED);
			break;
		default:
			break;
		}
		//开盘
		double openPrice = data.getOpen();
		open_txt.setText(df1.format(openPrice));
		
		// Starts the quote refresh. Its reply, or its failure, posts message 2 back here, which calls
		// this method again, so the quote is refetched about every two seconds plus request time.
		// While message 2 is pending or the fragment is paused no reply posts another, so one
		// refresh runs however often this is called, and onResume starts it again.
		new RequestD().execute();
	

	}
	
	//比较两个价格：小于返回0，相等返回1，大于返回2
	private int checkChange(double x,double y){
		if(x<y){
			return 0;
		} else if(x==y){
			return 1;
		}else{
			return 2;
		}
		
	}
	/**
	 * 修改k线周期
	 */
	private void setChangelView() {
		initTabColumn();
	}
	private long curTime;//当前时间
	private long jg = 18000;//请求的时间跨度（秒）
	private int period=2;//滚动块对应K线图类型
	// 根据周期标题设置时间跨度和K线类型，并重新请求数据
	private void getTime(String title) {
		switch (title) {
		case "1分钟":
			jg = 2 * 60 * 60;
			period=1;
			new RequestH().execute();
			break;
		case "5分钟":
			jg = 30 * 10 * 60;
			period=2;
			new RequestH().execute();
			break;
		case "15分钟":
			jg = 1 * 15 * 60 * 60;
			period=3;
			new RequestH().execute();
			break;
		case "30分钟":
			jg = 30 * 60 * 60;
			period=4;
			new RequestH().execute();
			break;
		case "60分钟":
			jg = 2 * 30 * 60 * 60;
			period=5;
			new RequestH().execute();
			break;
		case "日线":
			jg = 60 * 24 * 60 * 60;
			period=7;
			new RequestH().execute();
			break;
		case "周线":
			jg = 36288000;
			period=8;
			new RequestH().execute();
			break;
		case "月线":
			jg = 155520000;
			period=9;
			new RequestH().execute();
			break;
		case "年线":
			jg = 1892160000L;
			period=10;
			new RequestH().execute();
			break;

		}
	}
	
	// 选项卡
	private void initTabColumn() {
		// Clearing first lets this run on every initview call, from onResume and product changes,
		// without stacking duplicate tabs.
		mRadioGroup_content.removeAllViews();
		int count = titles.length;
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content, null, null, set_time, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 3;
			params.rightMargin = mItemWidth;
			titleZDY = new ColumTitleZDY(getActivity());
			titleZDY.setTextViewText(titles[i]);
			titleZDY.setTextSize(10);
			titleZDY.setTextColor(getResources().getColorStateList(R.color.white));
			// The stored index restores the highlighted tab after the row is rebuilt.
			if (columnSelectIndex == i) {
				titleZDY.setSelected(true);
			}
			titleZDY.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop clears every other tab and records the clicked one's index, so a
					// later rebuild keeps it selected; the label and the chart request then follow
					// the new period.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							columnSelectIndex = i;
							txt_time.setText(titles[i]);
							getTime(titles[i]);
							
						}
					}
					
				}
			});
			mRadioGroup_content.addView(titleZDY, i, params);
			
		}
		initKMAP();
	}
private void initKMAP(){
}
	@Override
	public void onResume() {
		super.onResume();
		// RequestH reloads candles for the current period, and initview rebuilds the header and
		// tabs for the current quote.
		new RequestH().execute();
		initview();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending message 2 ends the quote refresh chain.
		handler.removeMessages(2);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops dispatch from the shared queue; requests still waiting in it are not sent.
		queue.stop();
	}
	/**
	 * Built on the thread that creates the fragment, normally the main thread, so its messages can
	 * touch views. Messages 0 and 1 step position back or forward by one and reload quote, header
	 * and chart for that product; they rely on the sender to keep position within both lists.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				position=position-1;
				initDt();//各种初始化
				initview();//数据和view 初始化
				new RequestH().execute();
				break;
			case 1:
				position=position+1;
				initDt();//各种初始化
				initview();//数据和view 初始化
				new RequestH().execute();
				break;
			case 2:
				setViewValue(data);
				break;
			default:
				break;
			}
			
		}
	
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be HQItemActivity, or the cast throws; it receives this handler to send
		// the step messages.
		hqItemActivity = (HQItemActivity) activity;
		hqItemActivity.setHandler2(handler);
	}
	private long exitTime=0;
	//K线是否已加载完成
	private int flag=0;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_charts_view1:
			// A chart click counts only as the second of two within 2000 ms: with clicks at 0 s
			// and 1.5 s the second opens the detail screen, while a click 2.5 s after the recorded
			// one only records a new time. Until drawCharts has run once, the second click shows a
			// toast instead.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
			}else{
				if(flag==0){
					Toast.makeText(getActivity(), "等待曲线加载完成", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					// The detail activity gets a one-item list holding the current quote under the
					// key hqlist, with request code 120.
					ArrayList<HQData> list = new ArrayList<>();
					list.add(data);
					intent.putParcelableArrayListExtra("hqlist", list);
					intent.setClass(getActivity(), MyFragmentDetailActivity.class);
					startActivityForResult(intent, 120);
				}
			}
			break;
		case R.id.set_time:
			// The time button shows or hides the period row.
			if (rl_column.getVisibility() == View.GONE) {
				rl_column.setVisibility(View.VISIBLE);
			} else {
				rl_column.setVisibility(View.GONE);
			}
		break;
		}
	}
	/**
	 * doInBackground only builds the URL and queues a Volley request; Volley delivers the reply on
	 * the main thread, where the candles are built and drawn.
	 */
	class RequestH extends AsyncTask<Void, Void, Void>  {
	
		@Override
		protected Void doInBackground(Void... voids) {
		
			
			curTime = new Date().getTime();
			// jg is in seconds and the times in milliseconds: with the starting 18000 s, from is
			// 18,000,000 ms before now, and the query sends product code, period and both times.
			long oldTime = curTime - jg * 1000;
			String url="http://pull.api.fxgold.com/api/h?product="+code+"&period="+period+"&from="+oldTime+"&to="+curTime;
			
			JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {
						// Each task's listener owns a fresh list, which replaces the fragment's
						// list whole, so a reply never appends to older candles.
						List<OHLCEntity> ohlc=new ArrayList<OHLCEntity>();
						@Override
						public void onResponse(JSONArray response) {
							for (int i = 0; i < response.length(); i++) {
								HistoryK historyK = new HistoryK(response
										.optJSONObject(i),data.getBaoliu(),data.getName());
								
								
									OHLCEntity entity=new OHLCEntity();
									entity.setClose(historyK.getClose());
									entity.setHigh(historyK.getHigh());
									entity.setLow(historyK.getLow());
									entity.setOpen(historyK.getOpen());
									entity.setSymbol(historyK.getLabel());
									long time = historyK.getTime();
									Date date = new Date(time);
									// Only the day is kept in the label, so intraday candles of
									// one day share the same date text.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									//格式化需要一个SimpleDateFormat的对象
									String dateText = sdf.format(date);
									entity.setDate(dateText);
									ohlc.add(entity);
							}
							KLineMapFragment.this.ohlc=ohlc;
							drawCharts();
						
						}
					}, new Response.ErrorListener() {
						// A failed request leaves the chart and flag as they were.
						@Override
						public void onErrorResponse(VolleyError volleyError) {

						}
					});
			queue.add(arrayRequest);
			
			

			return null;
		}
	}
	
	
	
	class RequestHistory extends
	AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... voids) {
			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(code, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray jsonArray) {
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					
				}
			});
			queue.add(jsonArrayRequest);
			return null;
		}
	}
	class RequestD extends
			AsyncTask<Void, Void, Void> {
			
		@Override
		protected Void doInBackground(Void... voids) {
			
			// Asks for the realtime quote of the current code; success and failure both call
			// nextRefresh, so the refresh continues after errors.
			JsonArrayRequest arrayRequest = new JsonArrayRequest("http://pull.api.fxgold.com/realtime/products?codes="+code, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					// Each object in the reply replaces data, so the last one wins and an empty
					// array keeps the old quote.
					for (int i = 0; i < response.length(); i++) {
						data = new HQData(response.optJSONObject(i),entity.getBaoliu(),entity.getName());
					}
					nextRefresh();

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					nextRefresh();
				}
			});
			//超时重试策略
			arrayRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
			// With a 3000 ms timeout, one retry and multiplier 1.0, the retry waits 6000 ms, so an
			// unanswered request reaches the error listener after about 9 s.
			queue.add(arrayRequest);
			return null;
		}


	}
	// 刷新报价：每个请求结束后2秒再来一次，暂停时或已有一次在等待时不再安排
	private void nextRefresh(){
		if (isResumed() && !handler.hasMessages(2)) {
			handler.sendEmptyMessageDelayed(2, 2000);
		}
	}
	/**
	 * Runs on Volley's reply delivery; it hands the new list to the chart, asks for a redraw with
	 * postInvalidate, and sets flag so a double click can open the detail screen.
	 */
	private synchronized void  drawCharts(){
		mMyChartsView.reInitShowDataNum();//清除
		mMyChartsView.setOHLCData(ohlc);
		mMyChartsView.setShowTopTitles(true);//显示图表指标值
		mMyChartsView.postInvalidate();
		flag=1;
	}
	}
