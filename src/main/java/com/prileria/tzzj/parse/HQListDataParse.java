/*
 * Turns a JSON array of quotes into HQData, keeping only entries whose code matches an HQentity
 * and taking that entity's name and baoliu. When two entities share a code, the first one wins.
 */
package com.prileria.tzzj.parse;

import com.prileria.tzzj.entity.HQData;
import com.prileria.tzzj.entity.HQentity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析本地保存的行情列表，按代码对应条目的名称和保留位数
 */
public class HQListDataParse {

	public static HashMap<String, Object> parseHQData(String result,
			ArrayList<HQentity> hqentity) throws JSONException {
		JSONArray array = new JSONArray(result);
		ArrayList<HQData> list = new ArrayList<HQData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			for (HQentity entity : hqentity) {
				if (entity.getCode().equals(json.optString("code"))) {
					list.add(new HQData(json, entity.getBaoliu(), entity.getName()));
					break;
				}
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The list, in array order, is returned under the key "hqlist".
		map.put("hqlist", list);
		return map;
	}
}
