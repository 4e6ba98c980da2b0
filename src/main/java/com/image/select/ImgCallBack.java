/*
 * Callback interface that hands back a decoded bitmap, optionally tagged with an index or the
 * target image view.
 */
package com.image.select;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片回调
 */
public interface ImgCallBack {

  public void resultImgCall(Bitmap result);

  public void resultImgCall(int i, Bitmap result);

  public void resultImgCall(ImageView imageView, Bitmap result);

}
