/*
 * Builds an alert-entry screen for the first quote in the activity intent's "list" extra. It shows
 * the quote's name, latest price and change percent, and lets the user toggle six condition icons,
 * each with its own value field. The activity's register button appends a StockWarning to the
 * stored alerts. initIntentData must run before initTxt reads the quote, and initFindView must
 * bind the widgets before text and listeners are set. Alerts are kept as one JSON array written
 * through FileUtil under PollingService.TABLE.
 */
package com.prileria.tzzj.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileria.tzzj.R;
import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.StockWarning;
import com.prileria.tzzj.push.PollingService;
import com.prileria.tzzj.sql.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddYJFragment extends Fragment implements View.OnClickListener{
	private View view;
	private HQData data;
	private ArrayList<HQData> arrayList;
	private TextView  txt_name,new_price,change;
	private EditText edt1,edt2,edt3,
					edt4,edt5,edt6
					;
	private ImageView img1,img2,img3
					,img4,img5,img6
					;
	private DecimalFormat zdf = new DecimalFormat("0.00");// 格式化小数
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.addyj_fragment, null,false);
		initIntentData();
		initFindView();
		initTxt();
		return view;
	}
	private void initTxt() {
		//设置 商品名称  最新价格  涨跌幅
		txt_name.setText(data.getName());
		new_price.setText(data.getNewPrice()+"");
		double changePercent = data.getChangePercent();
		// Locale.US keeps a dot as the decimal separator, so parseDouble accepts the text on any
		// device. "%f" also rounds to six decimals: 0.012345678 becomes 0.012346, then 1.2346
		// after scaling, then "1.23" after zdf.
		String zd = String.format(Locale.US, "%f", changePercent);
		double percentValue = Double.parseDouble(zd) * 100;
		String zdfline = zdf.format(percentValue);
		// Colour and plus sign follow the latest price against the close, not the sign of
		// changePercent. When the two are equal, the layout's default colour stays and no sign is
		// added. A negative percent already carries its minus from the formatter.
		int direction = checkChange(data.getNewPrice(),data.getClose());
		switch (direction) {
		case 0:
			new_price.setTextColor(Color.GREEN);
			change.setTextColor(Color.GREEN);
			break;
		case 2:
			new_price.setTextColor(Color.RED);
			change.setTextColor(Color.RED);
			zdfline = "+" + zdfline;
			break;
		}
		change.setText(zdfline + "%");
	}
	private void initFindView() {
		// 绑定控件， 注册监听器
		txt_name=(TextView) view.findViewById(R.id.hq_name);
		new_price=(TextView) view.findViewById(R.id.newpice);
		change=(TextView) view.findViewById(R.id.change);
		edt1=(EditText) view.findViewById(R.id.edt1);
		edt2=(EditText) view.findViewById(R.id.edt2);
		edt3=(EditText) view.findViewById(R.id.edt3);
		edt4=(EditText) view.findViewById(R.id.edt4);
		edt5=(EditText) view.findViewById(R.id.edt5);
		edt6=(EditText) view.findViewById(R.id.edt6);
		img1=(ImageView) view.findViewById(R.id.sel_img1);
		img2=(ImageView) view.findViewById(R.id.sel_img2);
		img3=(ImageView) view.findViewById(R.id.sel_img3);
		img4=(ImageView) view.findViewById(R.id.sel_img4);
		img5=(ImageView) view.findViewById(R.id.sel_img5);
		img6=(ImageView) view.findViewById(R.id.sel_img6);
		initSetOnClick();
	}
	private void initSetOnClick() {
		// The register button is looked up in the hosting activity's layout, so it must already
		// exist there when onCreateView runs.
		getActivity().findViewById(R.id.btn_regist).setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		img4.setOnClickListener(this);
		img5.setOnClickListener(this);
		img6.setOnClickListener(this);
	}
	private void initIntentData() {
		// Requires the intent extra "list" to hold at least one element, and only the first one is
		// used.
		arrayList=getActivity().getIntent().getParcelableArrayListExtra("list");
		data=arrayList.get(0);
	}

	@Override
	public void onClick(View v) {
		//点击监听，切换选中状态
		switch (v.getId()) {
		case R.id.sel_img1:
			setImageStat(img1);
			break;
		case R.id.sel_img2:
			setImageStat(img2);
			break;
		case R.id.sel_img3:
			setImageStat(img3);
			break;
		case R.id.sel_img4:
			setImageStat(img4);
			break;
		case R.id.sel_img5:
			setImageStat(img5);
			break;
		case R.id.sel_img6:
			setImageStat(img6);
			break;
		case R.id.btn_regist:
			saveWarning();
			break;
		}
		
	}
	/**
	 * 保存预警：六个阀值按 StockWarning 的字段顺序取自 edt1…edt6（后四个为百分数），
	 * 只取选中且填了数字的。全部预警以 JSON 数组存在 PollingService.TABLE 表，PollingService 读取。
	 */
	private void saveWarning() {
		Float[] t = { readValue(img1, edt1), readValue(img2, edt2),
				readValue(img3, edt3), readValue(img4, edt4),
				readValue(img5, edt5), readValue(img6, edt6) };
		// At least one condition must be both selected and filled in. Otherwise only a message is
		// shown and nothing is stored.
		boolean any = false;
		for (Float f : t) {
			if (f != null)
				any = true;
		}
		if (!any) {
			Toast.makeText(getActivity(), "请选择并填写预警条件", Toast.LENGTH_SHORT).show();
			return;
		}
		FileUtil fileUtil = new FileUtil(getActivity());
		JSONArray array = PollingService.readWarnings(fileUtil);
		try {
			// The new id is the largest stored id plus one. An empty array gives 1, ids 1, 4 and 2
			// give 5, and entries without an id count as 0.
			int id = 0;
			for (int i = 0; i < array.length(); i++) {
				id = Math.max(id, array.getJSONObject(i).optInt("id"));
			}
			// The user id is the "phone" value in the "config" preferences, or the empty string if
			// it was never saved.
			String phone = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE).getString("phone", "");
			StockWarning warning = new StockWarning(id + 1, phone,
					data.getCode(), t[0], t[1], t[2], t[3], t[4], t[5], 0);
			// Going through toJson leaves unset thresholds out of the stored object, and the JSON
			// constructor later reads them back as null.
			array.put(new JSONObject(warning.toJson()));
			fileUtil.saveData(PollingService.TABLE, array.toString());
			Toast.makeText(getActivity(), "预警添加成功", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 选中且填了数字时返回该数，否则 null
	private Float readValue(ImageView img, EditText edt) {
		// An unselected condition yields null even when its field holds text.
		if (!img.isSelected())
			return null;
		try {
			// Empty or non-numeric text throws NumberFormatException and gives null. "12.5" gives
			// 12.5, and exponent forms such as "1e3" are accepted as 1000.0.
			return Float.valueOf(edt.getText().toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
	private void setImageStat(ImageView imageView){
		if (imageView.isSelected()) {
			imageView.setSelected(false);
		}else{
			imageView.setSelected(true);
		}
	}
	// 当前方向
		private int checkChange(double zx, double zs) {
			if (zx < zs)
				return 0; // green
			else if (zx == zs)
				return 1;
			else
				return 2;// red
		}
	
}
