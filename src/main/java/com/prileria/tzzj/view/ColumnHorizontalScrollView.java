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
	private int mScreenWitdh;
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

	public void setParam(Activity activity, int mScreenWitdh, View paramView1, ImageView paramView2,
			ImageView paramView3, View paramView4, View paramView5) {
		this.activity = activity;
		this.mScreenWitdh = mScreenWitdh;
		this.ll_content = paramView1;
		this.leftImage = paramView2;
		this.rightImage = paramView3;
		this.ll_more = paramView4;
		this.rl_column = paramView5;
	}
}
