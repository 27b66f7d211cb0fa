/*
 * Shows a tabbed quotes screen: a horizontally scrolling row of radio buttons, one per title, sits
 * above a ViewPager of ADitemFragment pages, with an indicator image sliding under the checked
 * tab. Each radio button's id is set to its tab index, and both listeners rely on that to keep the
 * tab row and the pager in step. Choosing a page clicks the matching button. Checking a button
 * moves the indicator, sets the pager page and scrolls the tab row. onCreate must call initTitle
 * before initView, because the buttons and the page count are both built from titles. The return
 * image ends the screen with result code 200.
 */
package com.prileria.tzzj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.prileria.tzzj.R;
import com.prileria.tzzj.fragment.ADitemFragment;
import com.prileria.tzzj.view.MyHorizontalScrollView;

public class ADDHQDefault extends FragmentActivity implements View.OnClickListener {

	/**
	 * Bundle key under which each page fragment receives its tab title.
	 */
	public static final String ARGUMENTS_NAME = "title";

	
	private ViewPager viewpager;
	private TabFragmentPagerAdapter mAdapter;
	// 标题数组
	private String[] titles;
	// 标签容器
	private RelativeLayout hq_nav;
	// 标签
	private RadioGroup hq_nav_content;
	// 标签指示器
	private ImageView iv_nav_indicator;
	// 水平滚动
	private MyHorizontalScrollView mHsv;
	// 每个标签长度
	private int indicatorWidth;
	// 当前指示器的初始偏移量
	private float currentIndicatorLeft = 0f;
	private LayoutInflater mInflater;
	private ImageView return_tag;
	private LinearLayout adddef_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		// This has to come before setContentView, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adddefault);
		// Order matters: titles must exist before initView builds buttons and the adapter, and the
		// views must be looked up before initView sizes and fills them.
		initTitle();
		findViewById();
		initView();
		setListener();
	}

	private void setListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Ignores pages that have no matching button; performClick checks the RadioButton,
				// which fires the checked-change listener below to move the indicator and the tab
				// row.
				if (hq_nav_content != null
						&& hq_nav_content.getChildCount() > position) {
					hq_nav_content.getChildAt(position).performClick();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		hq_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// checkedId doubles as a child index because initNavigationHSV gives each
						// button its position as id; an id that is out of range, such as -1 when
						// the group is cleared, yields null and is skipped.
						if (hq_nav_content.getChildAt(checkedId) != null) {
							// Slides from the last stored left edge to the chosen button's left
							// edge; fillAfter keeps the indicator drawn at the end point, since
							// the view's own layout position never changes.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									hq_nav_content.getChildAt(checkedId).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							iv_nav_indicator.startAnimation(animation);
							viewpager.setCurrentItem(checkedId);
							// Stored so the next animation starts where this one ended.
							currentIndicatorLeft = hq_nav_content.getChildAt(checkedId)
									.getLeft();
							// Aims to put the chosen tab in the third slot; with 270 px tabs, the
							// third button's left is 540, so tab 5 (left 1350) scrolls to 810,
							// while tabs 0 and 1 give -540. This relies on a third button
							// existing.
							mHsv.smoothScrollTo(
									(checkedId > 1 ? hq_nav_content.getChildAt(checkedId)
											.getLeft() : 0)
											- hq_nav_content.getChildAt(2).getLeft(),
									0);
						}
					}
				});
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A quarter of the screen width, so four tabs fill the screen; on a 1080 px wide display
		// each tab and the indicator get 270 px.
		indicatorWidth = dm.widthPixels / 4;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);

		mHsv.setParam(hq_nav, this);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(mAdapter);

	}

	private void initNavigationHSV() {
		// Clears old buttons first so a repeat call doesn't add duplicates.
		hq_nav_content.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.hq_nav_radiogroup_item, null);
			// The listeners use this id as both page index and child index.
			rb.setId(i);
			rb.setText(titles[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			hq_nav_content.addView(rb);
		}
	}

	private void findViewById() {
		viewpager = (ViewPager) findViewById(R.id.mViewPager);
		hq_nav = (RelativeLayout) findViewById(R.id.hq_nav);
		hq_nav_content = (RadioGroup) findViewById(R.id.hq_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mHsv = (MyHorizontalScrollView) findViewById(R.id.mHsv);
		return_tag = (ImageView) findViewById(R.id.adddef_return);
		adddef_lay=(LinearLayout) findViewById(R.id.adddef_lay);
		adddef_lay.setBackgroundColor(Color.parseColor("#0075CF"));
		return_tag.setOnClickListener(this);
		
	}


	/**
	 * Builds one ADitemFragment per title, with the title passed in its arguments; the page count
	 * follows the titles array. FragmentPagerAdapter calls getItem only for positions that don't
	 * yet have a fragment.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			// Both branches build the same fragment with its own title.
			switch (position) {
			case 0:
				ft = new ADitemFragment();
				Bundle args1 = new Bundle();
				args1.putString(ARGUMENTS_NAME, titles[position]);
				ft.setArguments(args1);
				break;
			default:
				ft = new ADitemFragment();
				Bundle args = new Bundle();
				args.putString(ARGUMENTS_NAME, titles[position]);
				ft.setArguments(args);
				break;
			}

			return ft;

		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}

	private void initTitle() {
		// The order here sets the order of tabs and pages.
		titles = new String[] { "全球外汇", "现货黄金",
				"COMEX", "原油市场", "商品市场", "全球股指", "上海金", "天通银", "伦敦金属" };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adddef_return:
			Intent intent = new Intent();
			// Returns to the caller with result code 200 and an empty intent.
			setResult(200, intent);
			finish();
			break;

		default:
			break;
		}
		
	}

}
