package com.listener;

import java.util.List;

/**
 * 列表类请求的回调
 */
public interface OnLoadListener {

	public void onSuccess(List<Object> list);

	public void onError();
}
