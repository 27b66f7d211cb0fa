/*
 * A horizontal scroll view that stores a navigation layout and its activity through setParam
 * without changing scrolling; both stay null until setParam is called.
 */
package com.prileria.tzzj.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * 导航横向滚动条，保存导航布局与所在页面。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private RelativeLayout nav;
	private Activity activity;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(RelativeLayout nav, Activity activity) {
		this.nav = nav;
		this.activity = activity;
	}
}
