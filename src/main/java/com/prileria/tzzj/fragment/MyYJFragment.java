/*
 * Shows the myyj_fragment layout and answers clicks passed to its onClick: an id of btn_regist
 * raises a long toast, and any other id is ignored.
 */
package com.prileria.tzzj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prileria.tzzj.R;

// 继承fragment,实现点击事件
public class MyYJFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView wanc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent given, the root's layout parameters from the XML are not applied; the
		// container argument is not used.
		view = inflater.inflate(R.layout.myyj_fragment, null, false);

		return view;
	}

	/**
	 * Handles only btn_regist.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			Toast.makeText(getActivity(), "点击了完成按钮我的界面", Toast.LENGTH_LONG).show();
			break;

		}

	}
	
	
}
