package com.listener;

import com.db.ResponBean;

/**
 * 图片上传回调
 */
public interface OnImgUploadListener {

	public void onSuccess(ResponBean rs);

	public void onError();
}
