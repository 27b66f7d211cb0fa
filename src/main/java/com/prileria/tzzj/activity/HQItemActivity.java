/*
 * Shows one quote from a list passed in the starting Intent, with the K-line fragment in frame_hq
 * and the title set from the "name" extra. The left and right buttons move the static position
 * within the list bounds, send message 0 or 1 to the handler given through setHandler2, and
 * retitle the screen, so setHandler2 must have been called before those buttons are used. The
 * warning button sends only the current item to YuJingActivity, and a 200 result from ADDHQDefault
 * is passed on as this activity's own result.
 */
package com.prileria.tzzj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prileria.tzzj.R;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.fragment.KLineMapFragment;

import java.util.ArrayList;

/**
 * 行情详情：KLineMapFragment 显示 position 处的条目，上一个/下一个通过 handler2 切换
 */
public class HQItemActivity extends FragmentActivity implements View.OnClickListener {
	/** 当前条目在列表中的位置，KLineMapFragment 读取 */
	public static int position;
	private Handler handler2;
	private ArrayList<HQData> list;
	private TextView xq_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hq_xq_activity);
		// Defaults to 0 when the extra is missing; it is stored in the static field before the
		// fragment is added, so the fragment finds the starting item already set.
		position = getIntent().getIntExtra("position", 0);
		list = getIntent().getParcelableArrayListExtra("list");
		xq_name = (TextView) findViewById(R.id.xq_name);
		xq_name.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		findViewById(R.id.yujing).setOnClickListener(this);
		findViewById(R.id.hq_add).setOnClickListener(this);
		findViewById(R.id.hq_return).setOnClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frame_hq, new KLineMapFragment()).commit();
	}

	public void setHandler2(Handler handler2) {
		this.handler2 = handler2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Example: with 3 items, position 0 ignores left and position 2 ignores right, so
			// list.get never leaves the range 0 to 2.
			if (position > 0) {
				position--;
				handler2.sendEmptyMessage(0);
				xq_name.setText(list.get(position).getName());
			}
			break;
		case R.id.right_btn:
			if (position < list.size() - 1) {
				position++;
				handler2.sendEmptyMessage(1);
				xq_name.setText(list.get(position).getName());
			}
			break;
		case R.id.yujing:
			ArrayList<HQData> item = new ArrayList<HQData>();
			// The current item alone is wrapped in a new list because the next screen receives it
			// as a parcelable list extra named "list".
			item.add(list.get(position));
			Intent intent = new Intent(this, YuJingActivity.class);
			intent.putParcelableArrayListExtra("list", item);
			startActivity(intent);
			break;
		case R.id.hq_add:
			startActivityForResult(new Intent(this, ADDHQDefault.class), 200);
			break;
		case R.id.hq_return:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑自选后返回 200，传给行情列表以重新加载自选
		if (requestCode == 200 && resultCode == 200) {
			setResult(200);
		}
	}
}
