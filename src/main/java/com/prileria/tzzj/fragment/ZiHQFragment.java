/*
 * Shows live quotes for one market category, chosen by the "title" argument, in a list that keeps
 * polling a realtime quote service. initData maps the title to a table name and an entity list,
 * shows placeholder rows, builds the codes query and starts RequestData. Each Volley reply is
 * cached to a file under the table name and merged into entity order, with per-code last prices
 * kept in the "hqdata" preferences, then handed to the handler as message 100. A failed request
 * (message 5) rebuilds the rows from the cached file instead. Either way initFind rebinds the
 * adapter and a RunViewRef thread clears highlights (message 1), then fires the next request while
 * the fragment still has an activity.
 */
package com.prileria.tzzj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.prileria.tzzj.R;
import com.prileria.tzzj.activity.HQItemActivity;
import com.prileria.tzzj.adapter.HQItemAdapter;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.HQentity;
import com.prileria.tzzj.parse.HQDataParse;
import com.prileria.tzzj.parse.HQListDataParse;
import com.prileria.tzzj.sql.FileUtil;
import com.prileria.tzzj.tool.HQTitleUtil;
import com.prileria.tzzj.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiHQFragment extends BaseLazyFragment {
	/**
	 * tableName names both the cache file and the "fenlei" extra sent to the detail screen; codes
	 * is the query value built by initCode.
	 */
	private String titleName, tableName, codes;
	private View view;
	private MyListView listview;
	private boolean isPrepared;
	private ArrayList<HQData> listItemData, putList;
	/**
	 * Every place that sets hqentity also points putentity at the same list object, so both name
	 * the current selection.
	 */
	private ArrayList<HQentity> hqentity, putentity;
	protected WeakReference<View> weakView;
	private HQItemAdapter adapter;
	private FileUtil fileUtil;
	/**
	 * preferences ("defaulthq") holds the self-selected names under "hqdef"; sp ("hqdata") holds,
	 * per code, the latest row JSON and, under code+"new", the last price seen.
	 */
	private SharedPreferences preferences, sp;
	private SharedPreferences.Editor defEditor, editor;
	private RequestQueue queue;
	/**
	 * 0 until the first initFind creates the adapter, then 2.
	 */
	private int isFirst = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept behind a weak reference so a later onCreateView reuses it,
		// list and polling included, instead of running initData again.
		if (weakView == null || weakView.get() == null) {
			view = inflater.inflate(R.layout.zihq_fragment, null);
			setUserVisibleHint(true);
			preferences = getActivity().getSharedPreferences("defaulthq",
					Context.MODE_PRIVATE);
			defEditor = preferences.edit();
			sp = getActivity().getSharedPreferences("hqdata",
					Context.MODE_PRIVATE);
			editor = sp.edit();
			queue = Volley.newRequestQueue(getActivity());
			// initData starts the first request, so the preferences, editors and queue above must
			// be set before it runs.
			initData();
			isPrepared = true;
			lazyload();
			weakView = new WeakReference<View>(view);
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned.
			ViewGroup rootview = (ViewGroup) weakView.get().getParent();
			if (rootview != null) {
				rootview.removeView(weakView.get());
			}
		}
		return weakView.get();
	}

	private void initData() {
		fileUtil = new FileUtil(getActivity());
		String name = getArguments().getString("title");
		// An empty title leaves titleName unchanged; a title matching no case below sets no table
		// or codes and starts no request.
		if (!"".equals(name)) {
			titleName = name;
		}
		listItemData = new ArrayList<HQData>();
		hqentity = new ArrayList<HQentity>();
		switch (titleName) {
		case "上海金":
			tableName = "shj";
			hqentity = HQTitleUtil.getSHJ();
			putentity = hqentity;
			// Order matters: placeholder rows are shown first, initCode builds the query from the
			// same list, and only then does the request start.
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "现货黄金":
			tableName = "xhhj";
			hqentity = HQTitleUtil.getXHHJ();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "天通银":
			tableName = "tty";
			hqentity = HQTitleUtil.getTTY();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "伦敦金属":
			tableName = "ldjs";
			hqentity = HQTitleUtil.getLDJS();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "COMEX":
			tableName = "comex";
			hqentity = HQTitleUtil.getCOMEX();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "全球外汇":
			tableName = "qqwh";
			hqentity = HQTitleUtil.getQQWH();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "原油市场":
			tableName = "yysc";
			hqentity = HQTitleUtil.getYY();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "全球股指":
			tableName = "qqgz";
			hqentity = HQTitleUtil.getQQGZ();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "商品市场":
			tableName = "spsc";
			hqentity = HQTitleUtil.getSPSC();
			putentity = hqentity;
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		case "自选行情":
			tableName = "zxhq";
			// The self-selected list comes from preferences, so initDefault() must fill hqentity
			// before the placeholders and codes are built from it.
			initDefault();
			initDefault(hqentity);
			initCode();
			new RequestData().execute();
			break;
		default:

			break;
		}
	}

	private void initDefault() {
		Set<String> def = preferences.getStringSet("hqdef", null);
		// On the first run nothing is saved, so the default items are used and their names stored;
		// later runs rebuild the list from the saved names.
		if (def == null) {
			hqentity = HQTitleUtil.getDefaultItem();
			ArrayList<String> temp = new ArrayList<String>();
			for (int i = 0; i < hqentity.size(); i++) {
				temp.add(hqentity.get(i).getName());
			}
			Set<String> set = new HashSet<String>();
			set.addAll(temp);
			defEditor.putStringSet("hqdef", set);
			defEditor.commit();
		} else {
			ArrayList<String> temp = new ArrayList<String>();
			temp.addAll(def);
			hqentity = HQTitleUtil.getZiXuanItem(temp);
		}
		putentity = hqentity;
	}

	private void initCode() {
		codes = "";
		int i;
		// Joins every code but the last with a trailing comma, then appends the last one bare, so
		// codes "A" and "B+C" give "A,B%2bC". "+" becomes "%2b" because a raw "+" in the query
		// string would be read as a space. An empty selection gives empty codes.
		if (hqentity.isEmpty()) {
			return;
		}
		for (i = 0; i < hqentity.size() - 1; i++) {
			String value = hqentity.get(i).getCode();
			if (value.contains("+")) {
				value = value.replace("+", "%2b");
			}
			codes = codes + value + ",";
		}
		codes = codes + hqentity.get(i).getCode().replace("+", "%2b");
	}

	private void initDefault(ArrayList<HQentity> hqenity) {
		// Placeholder rows leave the code slot empty and every numeric slot zero.
		listItemData = new ArrayList<HQData>();
		for (int i = 0; i < hqenity.size(); i++) {
			listItemData.add(new HQData(0, 0, 0, "", 0, 0, hqenity.get(i)
					.getName(), 0, 0, 0, hqenity.get(i).getBaoliu()));
		}
		initFind(isFirst);
	}

	// 从本地获取数据
	private void getBenDi() {
		String result = fileUtil.read(tableName);
		// A missing cache or one under 10 characters counts as no data and gives one blank row per
		// entity, keeping the list as long as the selection.
		if ("".equals(result) || result.length() < 10) {
			listItemData.clear();
			for (int i = 0; i < hqentity.size(); i++) {
				listItemData.add(new HQData(0, 0, 0, hqentity.get(i).getCode(),
						0, 0, hqentity.get(i).getName(), 0, 0, 0, hqentity
								.get(i).getBaoliu()));
			}
		} else {
			try {
				HashMap<String, Object> map = HQListDataParse.parseHQData(
						result, hqentity);
				// On a JSONException listItemData keeps whatever it held before.
				listItemData = (ArrayList<HQData>) map.get("hqlist");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initFind(int isFirst) {
		// The parameter shadows the field: only the first call finds the list view and creates the
		// adapter, later calls just hand it the new rows.
		if (isFirst == 0) {
			this.isFirst = 2;
			adapter = new HQItemAdapter(listItemData, getActivity());
			listview = (MyListView) view.findViewById(R.id.hq_list);
			adapter.setListview(listview);
			listview.setAdapter(adapter);
		}
		listview.setFlag(false);
		listview.setOnItemClickListener(listener);
		adapter.setList(listItemData);
		adapter.setHy(false);
		listItemData.clear();

	}

	/**
	 * 按条目顺序整理本地数据，缺失的条目补空数据
	 */
	private void getPut() {
		String result = fileUtil.read(tableName);
		ArrayList<HQData> data = new ArrayList<HQData>();
		putList = new ArrayList<HQData>();
		try {
			HashMap<String, Object> map = HQListDataParse.parseHQData(result,
					hqentity);
			data = (ArrayList<HQData>) map.get("hqlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data.size() < putentity.size()) {
			// k walks data while i walks putentity; a matching code takes the parsed row,
			// otherwise a blank row is added and k stays. With entities A,B,C and data A,C this
			// gives A, blank B, C; with data B alone it gives blank A, B, then stops, leaving C to
			// the padding below.
			int k = 0;
			for (int i = 0; i < putentity.size(); i++) {
				if (k >= data.size()) {
					break;
				}
				if (data.get(k).getCode().equals(putentity.get(i).getCode())) {
					putList.add(data.get(k));
					k++;
				} else {
					putList.add(new HQData(0, 0, 0, putentity.get(i).getCode(),
							0, 0, putentity.get(i).getName(), 0, 0, 0,
							putentity.get(i).getBaoliu()));
				}
			}
			if (putList.size() < putentity.size()) {
				for (int i = putList.size(); i < putentity.size(); i++) {
					putList.add(new HQData(0, 0, 0, putentity.get(i).getCode(),
							0, 0, putentity.get(i).getName(), 0, 0, 0, putentity
									.get(i).getBaoliu()));
				}
			}
		} else {
			// A parsed list at least as long as the selection is used unchanged, without matching
			// codes.
			putList = data;
		}
	}

	/**
	 * 点击条目后进入详情页面
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			putList = adapter.getList();
			// A row whose change and new price are both 0 is taken as a placeholder with no quote,
			// so no detail screen opens.
			if (putList.get(position).getChange() == 0.0
					&& putList.get(position).getNewPrice() == 0.0) {
				Toast.makeText(getActivity(), "暂无详情数据", Toast.LENGTH_LONG)
						.show();
			} else {
				Intent intent = new Intent(getActivity(), HQItemActivity.class);
				intent.putExtra("fenlei", tableName);
				intent.putExtra("position", position);
				intent.putParcelableArrayListExtra("entity", putentity);
				intent.putExtra("name", putList.get(position).getName());
				intent.putParcelableArrayListExtra("list", putList);
				// Request code 100 is what onActivityResult checks; a result of 200 there reloads
				// the self-selected list.
				startActivityForResult(intent, 100);
			}
		}
	};

	private class RequestData extends AsyncTask<Void, Void, Void> {
		private HQData hqdata;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This only clears the rows and queues the request; Volley does the network call
			// itself and, for a queue from Volley.newRequestQueue, delivers both listeners on the
			// main thread.
			listItemData.clear();
			// codes is read when this runs, so a selection rebuilt by onActivityResult takes
			// effect on the next poll.
			String uri = "http://pull.api.fxgold.com/realtime/products?codes=" + codes;
			JsonArrayRequest jsonrequest = new JsonArrayRequest(uri,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							// An empty array saves nothing and adds no rows, yet message 100 is
							// still sent so the overlay hides and polling continues.
							if (response.length() > 0) {
								fileUtil.saveData(tableName, response
										.toString());
								// k walks hqentity while i walks the response. Entries are
								// expected in hqentity order. When the code at k does not match,
								// slot k is filled from the cached prefs entry (or a blank row if
								// none), and i-- retries the same response entry against the next
								// entity. For example, with entities A,B,C and a response of A,C:
								// A matches, B is filled from cache, then C matches. Entries left over once
								// every entity is filled (a reply to the codes before the selection
								// shrank) are skipped.
								int k = 0;
								for (int i = 0; i < response.length(); i++) {
									JSONObject json = response.optJSONObject(i);
									if (k < hqentity.size()) {
										if (json != null
												&& json.optString("code")
														.equals(hqentity.get(k)
																.getCode())) {
											hqdata = new HQData(
													json,
													hqentity.get(k).getBaoliu(),
													hqentity.get(k).getName());
											// The stored price defaults to 0, so the first nonzero
											// price for a code counts as new. A changed price also
											// stores the full row JSON, which fills in for this
											// code when a later reply lacks it.
											float value = sp.getFloat(
													hqdata.getCode() + "new", 0);
											if (!String.valueOf(value).equals(
													String.valueOf(hqdata.getNewPrice()))) {
												editor.putString(hqdata.getCode(),
														hqdata.toJson());
												editor.putFloat(hqdata.getCode()
														+ "new", (float) hqdata
														.getNewPrice());
												editor.commit();
												hqdata.setGflags("new");
											} else {
												hqdata.setGflags("no");
											}
											k++;
										} else {
											String data = sp.getString(
													hqentity.get(k).getCode(),
													"wu");
											if ("wu".equals(data)) {
												hqdata = new HQData(
														0,
														0,
														0,
														hqentity.get(k)
																.getCode(),
														0,
														0,
														hqentity.get(k)
																.getName(),
														0,
														0,
														0,
														hqentity.get(k)
																.getBaoliu());
											} else {
												try {
													hqdata = HQDataParse
															.parseHQData(
																	hqentity.get(k).getName(),
																	data);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											k++;
											i--;
										}
										listItemData.add(hqdata);
									}
								}
								// A reply shorter than the selection, e.g. entities A,B,C with
								// only A returned, leaves B and C to be added here as blank rows.
								if (listItemData.size() < hqentity.size()) {
									for (int i = listItemData.size(); i < hqentity
											.size(); i++) {
										hqdata = new HQData(
												0,
												0,
												0,
												hqentity.get(i).getCode(),
												0,
												0,
												hqentity.get(i).getName(),
												0,
												0,
												0,
												hqentity.get(i).getBaoliu());
										listItemData.add(hqdata);
									}
								}
							}
							handler.sendEmptyMessage(100);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(5);
						}
					});
			queue.add(jsonrequest);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		private RelativeLayout ref;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The extra thread only posts back to the list view, so the flag clearing and
				// setHy(true) run on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						listview.post(new Runnable() {
							@Override
							public void run() {
								for (int j = 0; j < listItemData.size(); j++) {

									listItemData.get(j).setGflags("no");
								}
								adapter.setHy(true);
							}
						});
					}
				}).start();
				break;
			case 100:
				ref = (RelativeLayout) view.findViewById(R.id.relative_falsh_show);
				ref.setVisibility(View.GONE);
				initFind(isFirst);
				new RunViewRef().start();
				break;
			case 5:
				// After an error the rows come from the last reply saved to this table's file, not
				// from the per-code preferences.
				getBenDi();
				initFind(isFirst);
				new RunViewRef().start();
				ref = (RelativeLayout) view.findViewById(R.id.relative_falsh_show);
				ref.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 从详情页返回后，自选行情重新加载自选条目
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 100:// 从详情返回时调用
			if (resultCode == 200) {
				// Only hqentity, putentity and codes are rebuilt here; the rows change with the
				// next poll's reply.
				if (tableName.equals("zxhq")) {
					initDefault();
					initCode();
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void lazyload() {
		// isVisible comes from BaseLazyFragment. Loading is started by initData in onCreateView,
		// so this only clears isPrepared once the fragment is both prepared and visible.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			isPrepared = false;
		}
	}

	/**
	 * Polling loop: 1.5 s after each bind the "new" highlights are cleared, then after 3 s more
	 * another request runs. Each reply starts a new RunViewRef, so the list keeps refreshing until
	 * the fragment is destroyed.
	 */
	class RunViewRef extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1500);
				handler.sendEmptyMessage(1);
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Once the fragment is detached no further request is made, which ends the loop.
			if (getActivity() != null) {
				new RequestData().execute();
			}
		}
	}
}
