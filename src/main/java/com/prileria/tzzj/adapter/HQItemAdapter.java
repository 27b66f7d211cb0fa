/*
 * Draws rows of the quote list from a private copy of HQData, so the caller's list can be cleared
 * or refilled without changing what is shown. Each row shows name, last price and change percent,
 * coloured against the previous close. Rows whose gflags is "new" get a highlighted background
 * until setHy(true) turns the highlight off for every row.
 */
package com.prileria.tzzj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prileria.tzzj.R;
import com.prileria.tzzj.entity.HQData;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 行情列表的行：名称、最新价、涨跌幅。gflags 为 "new" 的行高亮，直到 setHy(true)。
 */
public class HQItemAdapter extends BaseAdapter {
	private ArrayList<HQData> list = new ArrayList<HQData>();
	private Context context;
	private ListView listview;
	/**
	 * false by default, so new rows are highlighted from the start.
	 */
	private boolean hy;
	private DecimalFormat zdf = new DecimalFormat("0.00");

	public HQItemAdapter(ArrayList<HQData> list, Context context) {
		this.list.addAll(list);
		this.context = context;
	}

	/** 复制传入的行，调用方随后会清空自己的列表 */
	public void setList(ArrayList<HQData> list) {
		this.list = new ArrayList<HQData>(list);
		notifyDataSetChanged();
	}

	public ArrayList<HQData> getList() {
		return list;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	/** true 时清除高亮 */
	public void setHy(boolean hy) {
		this.hy = hy;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hq_listitem, parent, false);
		}
		HQData data = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		TextView price = (TextView) convertView.findViewById(R.id.newP);
		TextView percent = (TextView) convertView.findViewById(R.id.changePer);
		name.setText(data.getName());
		// A quote with both price and change at zero is treated as not yet received and shown as
		// grey "--".
		if (data.getNewPrice() == 0.0 && data.getChange() == 0.0) {
			price.setText("--");
			percent.setText("--");
			price.setTextColor(Color.GRAY);
			percent.setTextColor(Color.GRAY);
		} else {
			// Example: baoliu 10000 and price 6.5 give "6.5000"; any other baoliu gives "6.50".
			DecimalFormat df = new DecimalFormat(data.getBaoliu() == 10000 ? "0.0000" : "0.00");
			price.setText(df.format(data.getNewPrice()));
			// changePercent is a fraction: 0.0123 becomes "1.23" and then "+1.23%"; negative
			// values already carry their minus sign.
			String zd = zdf.format(data.getChangePercent() * 100);
			percent.setText((zd.startsWith("-") ? zd : "+" + zd) + "%");
			// Red above the previous close, green below it, grey when equal.
			int color = data.getNewPrice() > data.getClose() ? Color.RED
					: data.getNewPrice() < data.getClose() ? Color.GREEN : Color.GRAY;
			price.setTextColor(color);
			percent.setTextColor(color);
		}
		convertView.setBackgroundColor(!hy && "new".equals(data.getGflags())
				? Color.parseColor("#665A4A00") : Color.TRANSPARENT);
		return convertView;
	}
}
