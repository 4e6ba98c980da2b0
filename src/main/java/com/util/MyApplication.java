/*
 * Application subclass that holds app-wide state: the tracked activity list and a static
 * application Context set in onCreate. It also builds a Volley RequestQueue and ImageLoader
 * lazily, and they share that one queue. getImageLoader builds the queue first if needed.
 */
package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * 打开过的页面，CommonUtil.exit 时全部关闭
	 */
	public List<Activity> acts = new ArrayList<Activity>();
	public static Context context;
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	/**
	 * 共用的网络图片加载器，内存缓存取可用内存的1/8
	 */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// Cache size and sizeOf are both in bytes. With 64 MB max memory the cache holds 8 MB,
			// which is two 1024×1024 ARGB_8888 bitmaps of 4 MB each.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					// Keys come from ImageLoader and are used unchanged.
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	/**
	 * 共用的请求队列，整个应用只开一组网络线程
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	/**
	 * 当前进程名
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				// Returns null when the process list is unavailable or doesn't contain this pid.
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
