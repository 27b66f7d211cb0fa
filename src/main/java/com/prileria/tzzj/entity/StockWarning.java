/*
 * Holds one price alert for a user and product: two absolute price bounds, four movement
 * thresholds for day and five-minute rises and falls, and an int alert method. The six conditions
 * are nullable Floats, so an unset condition can be told apart from zero. toJson writes every
 * field under its own name, and the JSONObject constructor reads that form back. Both must
 * therefore keep the same keys for stored alerts to survive a round trip.
 */
package com.prileria.tzzj.entity;

import org.json.JSONException;
import org.json.JSONObject;

//预警机制实体类
public class StockWarning {

	private int id;
	private String userId;  //用户
	private String productCode; //商品编码
	/**
	 * Each of these six Float fields is null when its condition is not set, so callers must check
	 * for null before unboxing.
	 */
	private Float stockPriceUp;     //   >==>大于给定的值
	private Float stockPriceDown;   // <===>小于给定的值
	private Float dayIncreaseRange; // 日涨预警阀值
	private Float dayDropRange;    // 日跌预警阀值
	private Float fiveIncreaseRange; // 五分钟涨预警阀值
	private Float fiveDropRange;   //五分钟跌预警阀值
	private int warningMethod ;   // 预警方式
	public StockWarning(int id, String userId, String productCode,
			Float stockPriceUp, Float stockPriceDown, Float dayIncreaseRange,
			Float dayDropRange, Float fiveIncreaseRange, Float fiveDropRange,
			int warningMethod) {
		super();
		this.id = id;
		this.userId = userId;
		this.productCode = productCode;
		this.stockPriceUp = stockPriceUp;
		this.stockPriceDown = stockPriceDown;
		this.dayIncreaseRange = dayIncreaseRange;
		this.dayDropRange = dayDropRange;
		this.fiveIncreaseRange = fiveIncreaseRange;
		this.fiveDropRange = fiveDropRange;
		this.warningMethod = warningMethod;
	}
	public StockWarning() {
		super();
	}
	/** 读取 toJson 保存的预警，缺少的阀值为 null */
	public StockWarning(JSONObject json) {
		// Through optInt and optString, a missing id or warningMethod becomes 0 and a missing
		// userId or productCode becomes the empty string. The thresholds go through optFloat, so
		// an absent key or a JSON null stays null instead of turning into 0.
		this(json.optInt("id"), json.optString("userId"), json
				.optString("productCode"), optFloat(json, "stockPriceUp"),
				optFloat(json, "stockPriceDown"), optFloat(json,
						"dayIncreaseRange"), optFloat(json, "dayDropRange"),
				optFloat(json, "fiveIncreaseRange"), optFloat(json,
						"fiveDropRange"), json.optInt("warningMethod"));
	}

	/**
	 * isNull is true both for an absent key and for an explicit JSON null, and either case gives
	 * null. Otherwise the double is narrowed to float, so 0.1 becomes 0.1f, and a value optDouble
	 * cannot convert becomes NaN.
	 */
	private static Float optFloat(JSONObject json, String key) {
		return json.isNull(key) ? null : Float.valueOf((float) json.optDouble(key));
	}

	/** 各字段同名保存；put 的值为 null 时不写入该键，所以空阀值被省略 */
	public String toJson() {
		// A JSONException from any of the chained puts makes the method return the text {} rather
		// than a partly built object.
		try {
			return new JSONObject().put("id", id).put("userId", userId)
					.put("productCode", productCode)
					.put("stockPriceUp", stockPriceUp)
					.put("stockPriceDown", stockPriceDown)
					.put("dayIncreaseRange", dayIncreaseRange)
					.put("dayDropRange", dayDropRange)
					.put("fiveIncreaseRange", fiveIncreaseRange)
					.put("fiveDropRange", fiveDropRange)
					.put("warningMethod", warningMethod).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public Float getStockPriceUp() {
		return stockPriceUp;
	}
	public void setStockPriceUp(Float stockPriceUp) {
		this.stockPriceUp = stockPriceUp;
	}
	public Float getStockPriceDown() {
		return stockPriceDown;
	}
	public void setStockPriceDown(Float stockPriceDown) {
		this.stockPriceDown = stockPriceDown;
	}
	public Float getDayIncreaseRange() {
		return dayIncreaseRange;
	}
	public void setDayIncreaseRange(Float dayIncreaseRange) {
		this.dayIncreaseRange = dayIncreaseRange;
	}
	public Float getDayDropRange() {
		return dayDropRange;
	}
	public void setDayDropRange(Float dayDropRange) {
		this.dayDropRange = dayDropRange;
	}
	public Float getFiveIncreaseRange() {
		return fiveIncreaseRange;
	}
	public void setFiveIncreaseRange(Float fiveIncreaseRange) {
		this.fiveIncreaseRange = fiveIncreaseRange;
	}
	public Float getFiveDropRange() {
		return fiveDropRange;
	}
	public void setFiveDropRange(Float fiveDropRange) {
		this.fiveDropRange = fiveDropRange;
	}
	public int getWarningMethod() {
		return warningMethod;
	}
	public void setWarningMethod(int warningMethod) {
		this.warningMethod = warningMethod;
	}
	@Override
	public String toString() {
		return "StockWarning [id=" + id + ", userId=" + userId
				+ ", productCode=" + productCode + ", stockPriceUp="
				+ stockPriceUp + ", stockPriceDown=" + stockPriceDown
				+ ", dayIncreaseRange=" + dayIncreaseRange + ", dayDropRange="
				+ dayDropRange + ", fiveIncreaseRange=" + fiveIncreaseRange
				+ ", fiveDropRange=" + fiveDropRange + ", warningMethod="
				+ warningMethod + "]";
	}
	
	
	
	
}
