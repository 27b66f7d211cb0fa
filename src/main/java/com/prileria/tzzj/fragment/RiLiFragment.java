/*
 * Hosts a two-tab screen whose tabs swap a CalendarHomeFragment child and a ShiJianFragment child
 * inside frame_cont, plus a banner that can be closed. Each child is created on first selection
 * and tagged, then only hidden or shown, so both keep their state while the user switches tabs.
 * setTabSelection also restyles the tab bar and toggles the matching date header, and two other
 * views open MoNiActivity.
 */
package com.prileria.tzzj.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prileria.tzzj.R;
import com.prileria.tzzj.activity.MoNiActivity;

public class RiLiFragment extends Fragment implements View.OnClickListener {
	private LinearLayout lay_rili, lay_shijian;
	private ShiJianFragment shijianFragment;
	private CalendarHomeFragment calendarHomeFragment;
	private FragmentManager fragmentmanager;
	private FragmentTransaction fragmenttransaction;
	private TextView tv_rili, tv_shijian, moni_ac;
	private ImageView goto_hd;
	private LinearLayout close_gg;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The banner starts visible each time the view is created, even if it was closed before.
		view = inflater.inflate(R.layout.first_rlmk, container, false);
		view.findViewById(R.id.gg_lay).setVisibility(View.VISIBLE);
		initView();

		// This must be set before setTabSelection, which begins a transaction on it. initView must
		// also run first, because setTabSelection styles the tab views it finds. Children restored
		// after a recreation are taken up by their tags, so none is added twice.
		fragmentmanager = getChildFragmentManager();
		calendarHomeFragment = (CalendarHomeFragment) fragmentmanager.findFragmentByTag("rili");
		shijianFragment = (ShiJianFragment) fragmentmanager.findFragmentByTag("shijian");

		setTabSelection(0);
		return view;
	}

	/**
	 * Every call hides both children, then adds or shows the chosen one in the same transaction;
	 * index 0 is the calendar tab and 1 the other, and any other value leaves both hidden. The
	 * chosen tab gets a white background and blue text, the other the hr_color background and
	 * white text.
	 */
	private void setTabSelection(int i) {
		
		fragmenttransaction = fragmentmanager.beginTransaction();
		hideFragment(fragmenttransaction);

		switch (i) {
			case 0:
				view.findViewById(R.id.rili_Date).setVisibility(View.VISIBLE);
				view.findViewById(R.id.shijian_Date).setVisibility(View.GONE);
				lay_rili.setBackgroundResource(R.color.white);
				tv_rili.setTextColor(Color.parseColor("#0384EA"));
                lay_shijian.setBackgroundResource(R.color.hr_color);
                tv_shijian.setTextColor(Color.parseColor("#FFFFFF"));
				// A null field means the child was neither created nor restored under its tag, so
				// it is added once with that tag for later lookups.
				if (calendarHomeFragment == null) {
					calendarHomeFragment = new CalendarHomeFragment();
					fragmenttransaction.add(R.id.frame_cont,
							calendarHomeFragment, "rili");
				} else {
					fragmenttransaction.show(calendarHomeFragment);
				}
				break;
			case 1:
				view.findViewById(R.id.shijian_Date).setVisibility(View.VISIBLE);
				view.findViewById(R.id.rili_Date).setVisibility(View.GONE);
				lay_rili.setBackgroundResource(R.color.hr_color);
                tv_rili.setTextColor(Color.parseColor("#FFFFFF"));
				lay_shijian.setBackgroundResource(R.color.white);
                tv_shijian.setTextColor(Color.parseColor("#0384EA"));
				if (shijianFragment == null) {
					shijianFragment = new ShiJianFragment();
					fragmenttransaction
							.add(R.id.frame_cont, shijianFragment, "shijian");
				} else {
					fragmenttransaction.show(shijianFragment);
				}
				break;

		}
		// commitAllowingStateLoss does not throw when called after state is saved, but such a
		// change can be lost if the activity is restored.
		fragmenttransaction.commitAllowingStateLoss();
		
	}

	/**
	 * Either child can be null until its tab is first chosen, hence the checks.
	 */
	private void hideFragment(FragmentTransaction fragmenttransaction) {
		if (calendarHomeFragment != null) {
			fragmenttransaction.hide(calendarHomeFragment);
		}
		if (shijianFragment != null) {
			fragmenttransaction.hide(shijianFragment);
		}
	}

	private void initView() {
		tv_rili = (TextView) view.findViewById(R.id.tv_rili);
		tv_shijian = (TextView) view.findViewById(R.id.tv_shijian);
		lay_rili = (LinearLayout) view.findViewById(R.id.lay_rili);
		lay_shijian = (LinearLayout) view.findViewById(R.id.lay_shijian);

		goto_hd = (ImageView) view.findViewById(R.id.goto_hd);
		close_gg = (LinearLayout) view.findViewById(R.id.close_gg);
		close_gg.setOnClickListener(this);
		goto_hd.setOnClickListener(this);

		moni_ac = (TextView) view.findViewById(R.id.moni_ac);
		moni_ac.setOnClickListener(this);

		lay_rili.setOnClickListener(this);
		lay_shijian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both views open the same activity.
		case R.id.moni_ac:
		case R.id.goto_hd:
			startActivity(new Intent(getActivity(), MoNiActivity.class));
			break;
		case R.id.lay_rili:
			setTabSelection(0);
			break;

		case R.id.lay_shijian:
			setTabSelection(1);
			break;
		case R.id.close_gg:
			view.findViewById(R.id.gg_lay).setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * Runs on both hiding and showing, and each time brings the banner back.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		view.findViewById(R.id.gg_lay).setVisibility(View.VISIBLE);
	}
}
