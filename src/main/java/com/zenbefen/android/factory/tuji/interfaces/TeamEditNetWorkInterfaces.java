/*
 * The test records these by method name through a dynamic proxy, and it expects failed deletes and
 * updates to call none of them.
 */
package com.zenbefen.android.factory.tuji.interfaces;

/**
 * TeamEditNetWorkManager请求结果回调，参数均为服务器原始返回
 */
public interface TeamEditNetWorkInterfaces {
	void onDeleteState(String result);

	void onUpdateTitleAndAbstractState(String result);

	void getContentInfo(String result);

	void ErrorContentInfo(String result);
}
