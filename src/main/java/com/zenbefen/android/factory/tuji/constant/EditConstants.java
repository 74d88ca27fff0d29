/*
 * One mutable static shared by every caller, which the test expects callBackUrl to append
 * unchanged.
 */
package com.zenbefen.android.factory.tuji.constant;

public class EditConstants {
	/**
	 * 登录会话的token参数，由登录后设置（如"&access_token=..."），未登录时为空
	 */
	public static String token = "";
}
