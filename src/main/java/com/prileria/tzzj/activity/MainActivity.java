package com.prileria.tzzj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
 * 主界面：自选行情与九个行情分类、日历、我的，底部三个标签切换
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private final String[] titles = { "自选行情", "全球外汇", "现货黄金", "COMEX",
			"原油市场", "商品市场", "全球股指", "上海金", "天通银", "伦敦金属" };
	private ViewPager viewPager;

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
		fragments.add(new RiLiFragment());
		fragments.add(new GeRenFragment());
		viewPager = (ViewPager) findViewById(R.id.mViewPager);
		viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
		findViewById(R.id.main_ll_hq).setOnClickListener(this);
		findViewById(R.id.main_ll_rl).setOnClickListener(this);
		findViewById(R.id.main_ll_self).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ll_hq:
			viewPager.setCurrentItem(0);
			break;
		case R.id.main_ll_rl:
			viewPager.setCurrentItem(titles.length);
			break;
		case R.id.main_ll_self:
			viewPager.setCurrentItem(titles.length + 1);
			break;
		}
	}
}
