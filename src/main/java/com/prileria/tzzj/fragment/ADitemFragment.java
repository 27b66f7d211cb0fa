/*
 * Shows a grid of quote entries for the category named by the "title" argument and lets the user
 * toggle each entry's name in the chosen set kept under "hqdef" in the "defaulthq" preferences.
 * initData picks the list from HQTitleUtil by title. initFind marks the saved entries and attaches
 * a CheckBoxAdapter wired to mListener. Each tap rewrites the saved set, so the preferences, not
 * the in-memory names list, hold the selection.
 */
package com.prileria.tzzj.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prileria.tzzj.R;
import com.prileria.tzzj.adapter.CheckBoxAdapter;
import com.prileria.tzzj.adapter.NewListAdapter;
import com.prileria.tzzj.entity.HQentity;
import com.prileria.tzzj.tool.HQTitleUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 按标题加载对应的行情列表，勾选的行情名称保存在 "hqdef" 中
 */
public class ADitemFragment extends Fragment {
	/**
	 * Caches the inflated view so that a recreated fragment view returns the same instance without
	 * reloading data. The field view keeps the instance strongly reachable.
	 */
	protected WeakReference<View> weakView;
	private ArrayList<HQentity>hqentity;
	private View view;
	private GridView gView;
	private CheckBoxAdapter cbAdapter;
	private SharedPreferences preferences;
	private Editor editor;
	private Set<String> stringSet;
	private ArrayList<String> names;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A reused view may still be attached to its former container, and Android refuses to add
		// a view that already has a parent, so it is detached first.
		if (weakView != null && weakView.get() != null) {
			ViewGroup parent = (ViewGroup) weakView.get().getParent();
			if (parent != null) {
				parent.removeView(weakView.get());
			}
		} else {
		view = inflater.inflate(R.layout.adddefault_fragment,null);
		initData();
		initFind();
		weakView = new WeakReference<View>(view);
		}
		return weakView.get();
	}

	private void initData() {
		preferences = getActivity().getSharedPreferences("defaulthq", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The arguments must carry a "title", because switching on a null string throws
		// NullPointerException. An unknown title leaves the list empty, so the grid shows nothing.
		String str = getArguments().getString("title");
		hqentity = new ArrayList<HQentity>();
		
		switch (str) {
			case "上海金":
				hqentity=HQTitleUtil.getSHJ();
			break;
			case "天通银":
				hqentity=HQTitleUtil.getTTY();
			break;
			case "COMEX":
				hqentity=HQTitleUtil.getCOMEX();
			break;
			case "伦敦金属":					
				hqentity=HQTitleUtil.getLDJS();						
			break;				
			case "全球外汇":
				hqentity=HQTitleUtil.getQQWH();						
			break;
			case "全球股指":				
				hqentity=HQTitleUtil.getQQGZ();						
			break;
			case "原油市场":			
				hqentity=HQTitleUtil.getYY();						
			break;
			case "商品市场":
				hqentity=HQTitleUtil.getSPSC();						
			break;
			case "现货黄金":					
				hqentity=HQTitleUtil.getXHHJ();						
			break;				
			default:
				break;
		}
	}

	//获取初始化状态 设置响应事件 
	private void initFind() {
		// getStringSet returns null when nothing was saved, and names then keeps whatever it held
		// before.
		stringSet = preferences.getStringSet("hqdef", null);
		if (stringSet != null) {
			names = new ArrayList<String>();
			names.addAll(stringSet);
		}
		// 标记已选中的行情
		if (names != null && names.size() > 0) {
			// Entries found in the saved set are set to checked, but entries missing from it are
			// not reset to unchecked here.
			for (int i = 0; i < names.size(); i++) {
				String string = names.get(i);
				for (int k = 0; k < hqentity.size(); k++) {
					if (string.equals(hqentity.get(k).getName())) {
						System.out.println("当前自选的行情有:" + hqentity.get(k).getName());
						hqentity.get(k).setCheck(true);
					}
				}
			}
		}
		gView = (GridView) view.findViewById(R.id.item_gv);
		cbAdapter = new CheckBoxAdapter(hqentity, getActivity(),mListener);
		gView.setAdapter(cbAdapter);
	}

	/**
	 * Rereads the saved set on every tap and then toggles the tapped name. For example, with {A,
	 * B} saved, tapping B stores {A} and tapping C stores {A, B, C}.
	 */
	private NewListAdapter.MyClickListener mListener = new NewListAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			stringSet = preferences.getStringSet("hqdef", null);
			if (stringSet != null) {
				names = new ArrayList<String>();
				names.addAll(stringSet);
			} else if (names == null) {
				names = new ArrayList<String>();
			}
			v.setSelected(true);
			boolean isF = true;
			String name=hqentity.get(position).getName();
			for (int i = 0; i < names.size(); i++) {
				if(name.equals(names.get(i))){
					names.remove(i);
					isF=false;
					break;
				}
				}	
			if (isF) {
				names.add(name);
			}
			// A new HashSet is stored rather than the instance returned by getStringSet, which
			// must not be modified.
			Set<String> sets = new HashSet<String>();
			sets.addAll(names);
			editor.putStringSet("hqdef", sets);
			editor.commit();
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the markings and the adapter from preferences on every resume. On first display
		// this runs right after onCreateView has already done it once.
		initFind();
	}
}
