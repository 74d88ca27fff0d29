/*
 * Each call gets its own new thread and one HttpURLConnection, and the response text comes back
 * through a Handler on the main looper, so every listener runs on the main thread. request, delete
 * and put differ only in the HTTP method and the optional form body. All three go through send,
 * which encodes the URL with encodeUrl before it opens the connection. Every caller shares one
 * instance.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.util.HGLNet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：在子线程中用HttpURLConnection请求，结果回到主线程。
 * 2xx时回调successResponse(返回内容)，其他状态码或连接失败时回调errorResponse。
 */
public class DataRequestUtil {
	private static final DataRequestUtil instance = new DataRequestUtil();
	/**
	 * This is created together with the static instance when the class loads, so the main looper
	 * must already exist by then.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not used, so every caller gets the same object.
	 */
	public static DataRequestUtil getInstance(Context context) {
		return instance;
	}

	public void request(String url, HGLNet.SuccessResponseListener successListener, HGLNet.ErrorResponseListener errorListener) {
		send("GET", url, null, successListener, errorListener);
	}

	public void delete(String url, HGLNet.SuccessResponseListener successListener, HGLNet.ErrorResponseListener errorListener) {
		send("DELETE", url, null, successListener, errorListener);
	}

	/**
	 * params以表单形式放在请求体中
	 */
	public void put(String url, HGLNet.SuccessResponseListener successListener, HGLNet.ErrorResponseListener errorListener, HashMap<String, Object> params) {
		// For example, {"title": "a b&c"} becomes "title=a+b%26c". Fields come in HashMap
		// iteration order, which is not fixed, and an empty map still sends a PUT with an empty
		// body.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
		}
		send("PUT", url, form.toString(), successListener, errorListener);
	}

	private void send(final String method, final String url, final String form,
			final HGLNet.SuccessResponseListener successListener, final HGLNet.ErrorResponseListener errorListener) {
		new Thread(() -> {
			String result;
			boolean ok;
			try {
				// The URL is encoded here, so callers pass raw text such as Chinese titles.
				HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
				connection.setRequestMethod(method);
				if (form != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				// When nothing listens on the port, this throws IOException, and the catch turns
				// it into an errorResponse carrying the exception text.
				int code = connection.getResponseCode();
				ok = code >= 200 && code < 300;
				// getErrorStream can be null when the error reply has no body, and then the
				// listener gets just "HTTP 404" or the like.
				InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
				result = in == null ? "HTTP " + code : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				connection.disconnect();
			} catch (IOException e) {
				ok = false;
				result = e.toString();
			}
			final boolean success = ok;
			final String response = result;
			mHandler.post(() -> {
				if (success) {
					successListener.successResponse(response);
				} else {
					errorListener.errorResponse(response);
				}
			});
		}).start();
	}

	/**
	 * URL中不能直接携带的字符（空格、引号、括号、中文等）按UTF-8百分号编码，URL本身的结构不变
	 */
	private static String encodeUrl(String url) {
		StringBuilder builder = new StringBuilder();
		boolean query = false;
		// The loop works on UTF-8 bytes, so each byte of a Chinese character, being 128 or above,
		// becomes its own %XX. For example, "a b?x=[1]" gives "a%20b?x=%5B1%5D".
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			query |= c == '?';
			// '%', '&', '#', '+' and '=' pass through unchanged, so text that is already escaped
			// and the structure of the query survive. '[' and ']' are escaped only after the first
			// '?'.
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0 && !(query && (c == '[' || c == ']'))) {
				builder.append(c);
			} else {
				builder.append(String.format("%%%02X", (int) c));
			}
		}
		return builder.toString();
	}
}
