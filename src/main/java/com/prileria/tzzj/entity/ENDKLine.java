/*
 * A HistoryK bar read from the same JSON object, which also keeps the "price" field, 0 when
 * absent.
 */
package com.prileria.tzzj.entity;

import org.json.JSONObject;

/**
 * 实时最新K线（/api/r）：最新一根K线及当前价
 */
public class ENDKLine extends HistoryK {
	private double newPrice;

	public ENDKLine(JSONObject json, int baoliu, String name) {
		super(json, baoliu, name);
		newPrice = json.optDouble("price", 0);
	}

	public double getNewPrice() {
		return newPrice;
	}
}
