/*
 * Builds the main screen: ten quote pages in a ViewPager, one per title, plus the 日历 and 我的 pages
 * that live in frame_content. Each quote page is a ZiHQFragment that receives its title under
 * ADDHQDefault.ARGUMENTS_NAME. Bottom tab clicks go through setTabSelection, which in one
 * transaction hides both frame pages, switches visibility between pager and frame, then adds or
 * shows the chosen page.
 */
package com.prileria.tzzj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prileria.tzzj.R;
import com.prileria.tzzj.adapter.FragAdapter;
import com.prileria.tzzj.fragment.GeRenFragment;
import com.prileria.tzzj.fragment.RiLiFragment;
import com.prileria.tzzj.fragment.ZiHQFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：自选行情与九个行情分类、日历、我的，底部三个标签切换。
 * 行情在 ViewPager 中，日历与我的在 frame_content 中隐藏/显示。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The order here is the page order in the pager, since each title makes one fragment in turn;
	 * the first title is the watch-list page.
	 */
	private final String[] titles = { "自选行情", "全球外汇", "现货黄金", "COMEX",
			"原油市场", "商品市场", "全球股指", "上海金", "天通银", "伦敦金属" };
	private ViewPager viewPager;
	private View frameContent;
	private RiLiFragment riLiFragment;
	private GeRenFragment geRenFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (String title : titles) {
			ZiHQFragment fragment = new ZiHQFragment();
			Bundle args = new Bundle();
			args.putString(ADDHQDefault.ARGUMENTS_NAME, title);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		// pages restored after a recreation are taken up by their tags, so none is added twice
		riLiFragment = (RiLiFragment) getSupportFragmentManager().findFragmentByTag("rili");
		geRenFragment = (GeRenFragment) getSupportFragmentManager().findFragmentByTag("geren");
		frameContent = findViewById(R.id.frame_content);
		viewPager = (ViewPager) findViewById(R.id.mViewPager);
		// FragmentPagerAdapter reuses pages the fragment manager already holds, so the new
		// fragments in this list are only used for positions not yet created.
		viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
		findViewById(R.id.main_ll_hq).setOnClickListener(this);
		findViewById(R.id.main_ll_rl).setOnClickListener(this);
		findViewById(R.id.main_ll_self).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ll_hq:
			setTabSelection(0);
			break;
		case R.id.main_ll_rl:
			setTabSelection(1);
			break;
		case R.id.main_ll_self:
			setTabSelection(2);
			break;
		}
	}

	/**
	 * 0 shows the pager on its first page; 1 and 2 hide it and show 日历 / 我的 in frame_content,
	 * added on first use and shown after that, so each keeps its state.
	 */
	private void setTabSelection(int i) {
		// Hiding both frame pages first means only the chosen one ends up visible; for tab 0 both
		// stay hidden behind the gone frame.
		FragmentTransaction fragmenttransaction = getSupportFragmentManager().beginTransaction();
		hideFragment(fragmenttransaction);
		viewPager.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
		frameContent.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
		switch (i) {
		case 0:
			// Picking the quote tab always goes back to the watch-list page, whatever page was
			// open before.
			viewPager.setCurrentItem(0);
			break;
		case 1:
			if (riLiFragment == null) {
				riLiFragment = new RiLiFragment();
				fragmenttransaction.add(R.id.frame_content, riLiFragment, "rili");
			} else {
				fragmenttransaction.show(riLiFragment);
			}
			break;
		case 2:
			if (geRenFragment == null) {
				geRenFragment = new GeRenFragment();
				fragmenttransaction.add(R.id.frame_content, geRenFragment, "geren");
			} else {
				fragmenttransaction.show(geRenFragment);
			}
			break;
		}
		// commitAllowingStateLoss lets a tap that arrives after state is saved still switch tabs,
		// though such a change can be lost if the activity is recreated.
		fragmenttransaction.commitAllowingStateLoss();
	}

	/**
	 * Pages not yet added are null and skipped; the "rili" and "geren" tags used when adding are
	 * the ones onCreate looks up.
	 */
	private void hideFragment(FragmentTransaction fragmenttransaction) {
		if (riLiFragment != null) {
			fragmenttransaction.hide(riLiFragment);
		}
		if (geRenFragment != null) {
			fragmenttransaction.hide(geRenFragment);
		}
	}
}
