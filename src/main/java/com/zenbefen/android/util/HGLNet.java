/*
 * DataRequestUtil calls exactly one of these per request, always on the main thread.
 */
package com.zenbefen.android.util;

/**
 * 网络请求结果监听
 */
public class HGLNet {
	public interface SuccessResponseListener {
		void successResponse(String result);
	}

	public interface ErrorResponseListener {
		void errorResponse(String result);
	}
}
