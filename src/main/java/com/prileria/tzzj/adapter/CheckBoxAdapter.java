/*
 * Backs a grid of check boxes, one per HQentity in the caller's own list, writing each box's state
 * straight into its entity so the caller reads the picks back from that list.
 */
package com.prileria.tzzj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.prileria.tzzj.entity.HQentity;

import java.util.ArrayList;

/**
 * 添加自选的网格：每个条目一个复选框，勾选状态与条目同步
 */
public class CheckBoxAdapter extends BaseAdapter {
	private ArrayList<HQentity> list;
	private Context context;
	private NewListAdapter.MyClickListener listener;

	public CheckBoxAdapter(ArrayList<HQentity> list, Context context,
			NewListAdapter.MyClickListener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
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
		CheckBox cb = convertView == null ? new CheckBox(context) : (CheckBox) convertView;
		final HQentity entity = list.get(position);
		// The old listener is cleared before setChecked; otherwise restoring a recycled box would
		// write its new state into the entity it showed before.
		cb.setOnCheckedChangeListener(null);
		cb.setText(entity.getName());
		cb.setChecked(entity.isCheck());
		// MyClickListener reads this tag back as the clicked position.
		cb.setTag(position);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				entity.setCheck(isChecked);
			}
		});
		cb.setOnClickListener(listener);
		return cb;
	}
}
