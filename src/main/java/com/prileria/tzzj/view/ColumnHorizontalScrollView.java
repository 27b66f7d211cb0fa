/*
 * A horizontal scroll view that only holds references passed through setParam: the host activity,
 * the screen width, the column content layout, the two side shadow images, the right-hand button
 * layout and the whole column layout. Scrolling behaviour is not changed, and every field stays
 * null or zero until setParam runs.
 */
package com.prileria.tzzj.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目横向滚动条，保存页面交给它的栏目布局与两侧阴影图。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private Activity activity;
	private int mScreenWidth;
	/** 栏目内容布局 */
	private View ll_content;
	/** 左右阴影图 */
	private ImageView leftImage, rightImage;
	/** 右侧按钮布局、整个栏目布局 */
	private View ll_more, rl_column;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call replaces all seven references at once.
	 */
	public void setParam(Activity activity, int mScreenWidth, View ll_content, ImageView leftImage,
			ImageView rightImage, View ll_more, View rl_column) {
		this.activity = activity;
		this.mScreenWidth = mScreenWidth;
		this.ll_content = ll_content;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.ll_more = ll_more;
		this.rl_column = rl_column;
	}
}
