package com.prileria.tzzj.k;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 行情页里的 K 线图：与 KChartsView 相同，但按服务器的顺序（最早的在前）传入；
 * KChartsView.onTouchEvent 会调 View.onTouchEvent，所以设的 OnClickListener 照样收到点击
 * （页面用两次点击打开详情）。
 */
public class KChartsShowView extends KChartsView {

	public KChartsShowView(Context context) {
		super(context);
	}

	public KChartsShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean newestFirst() {
		return false;
	}
}
