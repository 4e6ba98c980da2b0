package com.listener;

/**
 * 提交类请求的回调
 */
public interface OnSubmitListener {

	public void onSuccess(Object obj);

	public void onError();
}
