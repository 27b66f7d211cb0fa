/*
 * A ListView that records a boolean through setFlag; the flag is false until it is set.
 */
package com.prileria.tzzj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 行情列表，保存页面设的标志。
 */
public class MyListView extends ListView {
	private boolean flag;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
