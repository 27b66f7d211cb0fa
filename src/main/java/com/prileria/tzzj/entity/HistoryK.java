/*
 * Reads one K-line bar from a JSON object, with missing prices as 0 and missing time as 0, and
 * stores baoliu and the given name alongside, the name exposed as the label. The fields are
 * protected so ENDKLine reuses the same parsing.
 */
package com.prileria.tzzj.entity;

import org.json.JSONObject;

/**
 * 历史K线的一根（/api/h）：开、高、低、收与时间（毫秒）
 */
public class HistoryK {
	protected double open, high, low, close;
	protected long time;
	protected int baoliu;
	protected String label;

	public HistoryK(JSONObject json, int baoliu, String name) {
		open = json.optDouble("open", 0);
		high = json.optDouble("high", 0);
		low = json.optDouble("low", 0);
		close = json.optDouble("close", 0);
		time = json.optLong("time");
		this.baoliu = baoliu;
		label = name;
	}

	public double getOpen() {
		return open;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getClose() {
		return close;
	}

	public long getTime() {
		return time;
	}

	public String getLabel() {
		return label;
	}
}
