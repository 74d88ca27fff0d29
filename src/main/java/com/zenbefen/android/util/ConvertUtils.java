/*
 * Null, "", "abc" and numbers outside the int range all give defaultValue.
 */
package com.zenbefen.android.util;

public class ConvertUtils {
	/**
	 * 字符串转int，为空或非数字时返回默认值
	 */
	public static int toInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
