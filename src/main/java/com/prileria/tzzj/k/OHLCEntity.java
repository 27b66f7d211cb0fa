/*
 * Holds one candle's prices, symbol and date; KChartsView reads only the four prices, so symbol
 * and date matter only to callers.
 */
package com.prileria.tzzj.k;

/**
 * 一根蜡烛：开、高、低、收、品种与日期
 */
public class OHLCEntity {
	private double open, high, low, close;
	private String symbol, date;

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
