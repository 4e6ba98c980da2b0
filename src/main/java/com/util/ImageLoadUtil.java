/*
 * Decodes local images at a bounded size and writes JPEG bytes to the app's files directory, both
 * on a shared pool of three threads. Results are posted back through a main-looper Handler. decode
 * is static and also used by com.image.select.Util, while the instance methods need the Context
 * given to the constructor.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片的读取与保存，在后台线程进行，结果回到主线程
 */
public class ImageLoadUtil {

	/** 解码后图片的最长边 */
	public static final int MAX_SIDE = 1024;
	public static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoadUtil(Context context) {
		this.context = context;
	}

	/**
	 * 按最长边不超过max缩小解码，文件不存在或无法解码时为null
	 */
	public static Bitmap decode(String path, int max) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until both sides fit: a 4000×3000 image with max 1024 goes 1, 2, 4
		// and decodes at 1000×750. If the bounds pass finds no image, the sizes don't exceed max,
		// so sample stays 1 and the second decode returns null.
		while (opts.outWidth / sample > max || opts.outHeight / sample > max) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 解码path的图片，回调时带上imageView
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path, MAX_SIDE);
				handler.post(new Runnable() {
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		});
	}

	/**
	 * 把jpg数据另存为应用files目录下的新文件，回调文件名
	 */
	public void imgExcute(final SaveFileCallBack callBack, final byte[] data) {
		POOL.execute(new Runnable() {
			public void run() {
				File dir = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/files");
				dir.mkdirs();
				final String fileName = PublicMethod.getSeq() + ".jpg";
				File file = new File(dir, fileName);
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					// 裁剪界面属于其他应用，需能读取
					file.setReadable(true, false);
				} catch (Exception e) {
					Log.e("ImageLoadUtil", e.getMessage(), e);
					// On a write failure the error is only logged, and resultSaveFileCall is not
					// called.
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						callBack.resultSaveFileCall(fileName);
					}
				});
			}
		});
	}
}
