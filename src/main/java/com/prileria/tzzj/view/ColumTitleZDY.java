/*
 * A centered, clickable text tab built in code, whose background follows the view's selected
 * state.
 */
package com.prileria.tzzj.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 周期选项卡：选中时蓝底，未选中透明。
 */
public class ColumTitleZDY extends TextView {

	public ColumTitleZDY(Context context) {
		super(context);
		// The padding is 6 dp vertically and 12 dp horizontally, converted to pixels by screen
		// density. At density 3 this gives 18 px and 36 px.
		int p = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(2 * p, p, 2 * p, p);
		setGravity(Gravity.CENTER);
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first state that matches. The selected state must therefore
		// come before the empty catch-all set, or the tab would always stay transparent.
		bg.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.parseColor("#0384EA")));
		bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		setBackgroundDrawable(bg);
		setClickable(true);
	}

	public void setTextViewText(String text) {
		setText(text);
	}
}
