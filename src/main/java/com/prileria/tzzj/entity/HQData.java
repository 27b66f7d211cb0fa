/*
 * Holds one quote, built from a server JSON object or from its own toJson text, and passed between
 * screens as a Parcelable. writeToParcel writes the JSON text and then gflags; CREATOR reads them
 * back in that order, taking baoliu and name from the JSON because toJson adds them. Missing
 * numeric fields become 0 through optDouble.
 */
package com.prileria.tzzj.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条行情报价。getClose 是昨收价，getChangePercent 是涨跌幅的小数（0.0123 即 1.23%）。
 * gflags 为 "new" 时列表高亮该行。
 */
public class HQData implements Parcelable {
	private double newPrice, change, changePercent, open, close, high, low;
	/**
	 * gflags starts as "no" and is carried only across a parcel, not through toJson.
	 */
	private String code, name, gflags = "no";
	private long time;
	private int baoliu;

	public HQData() {
	}

	public HQData(double newPrice, double change, double changePercent,
			String code, double open, double close, String name,
			double high, double low, long time, int baoliu) {
		this.newPrice = newPrice;
		this.change = change;
		this.changePercent = changePercent;
		this.code = code;
		this.open = open;
		this.close = close;
		this.name = name;
		this.high = high;
		this.low = low;
		this.time = time;
		this.baoliu = baoliu;
	}

	/** 读取行情服务器的一条报价 */
	public HQData(JSONObject json, int baoliu, String name) {
		// preClose goes into close, which the list adapter compares the price with to pick the row
		// colour.
		this(json.optDouble("price", 0), json.optDouble("change", 0), json
				.optDouble("changeRatio", 0), json.optString("code"), json
				.optDouble("open", 0), json.optDouble("preClose", 0), name,
				json.optDouble("high", 0), json.optDouble("low", 0), json
						.optLong("time"), baoliu);
	}

	/** 与服务器报价同样的字段，另存名称与保留位数，HQDataParse 读回 */
	public String toJson() {
		try {
			return new JSONObject().put("code", code).put("price", newPrice)
					.put("change", change).put("changeRatio", changePercent)
					.put("open", open).put("preClose", close)
					.put("high", high).put("low", low).put("time", time)
					.put("name", name).put("baoliu", baoliu).toString();
		} catch (JSONException e) {
			// JSONObject.put throws for NaN or infinite numbers; in that case an empty object is
			// returned, which reads back as a quote with zero prices.
			return "{}";
		}
	}

	public double getNewPrice() {
		return newPrice;
	}

	public double getChange() {
		return change;
	}

	public double getChangePercent() {
		return changePercent;
	}

	public String getCode() {
		return code;
	}

	public double getOpen() {
		return open;
	}

	public double getClose() {
		return close;
	}

	public String getName() {
		return name;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public long getTime() {
		return time;
	}

	public int getBaoliu() {
		return baoliu;
	}

	public String getGflags() {
		return gflags;
	}

	public void setGflags(String gflags) {
		this.gflags = gflags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson());
		dest.writeString(gflags);
	}

	public static final Parcelable.Creator<HQData> CREATOR = new Parcelable.Creator<HQData>() {
		@Override
		public HQData createFromParcel(Parcel in) {
			try {
				JSONObject json = new JSONObject(in.readString());
				HQData data = new HQData(json, json.optInt("baoliu"),
						json.optString("name"));
				// gflags comes after the JSON string, matching the write order in writeToParcel.
				data.gflags = in.readString();
				return data;
			} catch (JSONException e) {
				// Text that fails to parse gives a blank HQData rather than an exception.
				return new HQData();
			}
		}

		@Override
		public HQData[] newArray(int size) {
			return new HQData[size];
		}
	};
}
