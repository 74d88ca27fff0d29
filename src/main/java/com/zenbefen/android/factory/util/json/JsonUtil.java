/*
 * Reads a key as a string without throwing when the key is absent.
 */
package com.zenbefen.android.factory.util.json;

import org.json.JSONObject;

public class JsonUtil {
	/**
	 * 按key取值并转为字符串（数字0得到"0"），没有该key时返回""
	 */
	public static String parseJsonBykey(JSONObject object, String key) {
		return object.optString(key);
	}
}
