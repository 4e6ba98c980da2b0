/*
 * Decode callback that also receives the target view, so a caller can check it still wants the
 * result.
 */
package com.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * ImageLoadUtil 解码图片后的回调
 */
public interface ImgCallBack {

	public void resultImgCall(ImageView imageView, Bitmap bitmap);

}
