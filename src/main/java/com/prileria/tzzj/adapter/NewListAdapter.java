/*
 * Holds a click listener base class that reads the clicked view's Integer tag as the position, so
 * every view it is set on needs such a tag.
 */
package com.prileria.tzzj.adapter;

import android.view.View;

public class NewListAdapter {

	/**
	 * 条目点击：位置取自被点击控件的 tag
	 */
	public static abstract class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
