/*
 * Runs image decodes on ImageLoadUtil's shared three-thread pool and delivers each result on the
 * owning activity's main thread. The two methods differ in size limit and in whether a failed
 * decode is reported.
 */
package com.image.select;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.util.ImageLoadUtil;

/**
 * 在后台解码本地图片，在主线程回调ImgCallBack
 */
public class Util {

	private Activity act;

	public Util(Activity act) {
		this.act = act;
	}

	/**
	 * 解码后回调 resultImgCall(imageView, bitmap)，无法解码时bitmap为null
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		ImageLoadUtil.POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = ImageLoadUtil.decode(path, ImageLoadUtil.MAX_SIDE);
				act.runOnUiThread(new Runnable() {
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		});
	}

	/**
	 * 解码后回调 resultImgCall(index, bitmap)，无法解码时不回调；这是要上传的图片，最长边放宽到
	 * 2 * MAX_SIDE，过大的图片由产品编辑页按编码后的大小拒绝
	 */
	public void bitIndexExcute(final ImgCallBack callBack, final int index, final String path) {
		ImageLoadUtil.POOL.execute(new Runnable() {
			public void run() {
				// Example: a 4000×3000 photo decodes at sample 2 to 2000×1500, whereas MAX_SIDE
				// alone would give 1000×750.
				final Bitmap bitmap = ImageLoadUtil.decode(path, 2 * ImageLoadUtil.MAX_SIDE);
				if (bitmap != null) {
					act.runOnUiThread(new Runnable() {
						public void run() {
							callBack.resultImgCall(index, bitmap);
						}
					});
				}
			}
		});
	}
}
