/*
 * Parses text written by HQData.toJson, taking baoliu from the text but the name from the caller;
 * malformed text throws JSONException.
 */
package com.prileria.tzzj.parse;

import com.prileria.tzzj.entity.HQData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读回 HQData.toJson() 保存的行情
 */
public class HQDataParse {

	public static HQData parseHQData(String name, String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		return new HQData(object, object.optInt("baoliu"), name);
	}
}
