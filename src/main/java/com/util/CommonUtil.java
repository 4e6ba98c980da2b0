/*
 * Static helpers plus one singleton that owns the current loading dialog. Page changes go through
 * putExtras, which turns a map into typed Intent extras. exit finishes every activity tracked by
 * MyApplication, and checkLogin and online read the stored user through UserDB and LoginBean.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.db.LoginBean;
import com.db.UserDB;
import com.rentarex.RongYunRequest;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 公用方法：加载框、提示、页面跳转、退出
 */
public class CommonUtil {

	private static CommonUtil instance;
	/**
	 * Holds at most one dialog: after showPd it points at the visible one, and after dismissPd it
	 * is null.
	 */
	private LoadingDialog pd;

	public static CommonUtil getInstance() {
		if (instance == null) {
			instance = new CommonUtil();
		}
		return instance;
	}

	/**
	 * 显示加载框，已有的先关闭
	 */
	public void showPd(Context context, String msg) {
		dismissPd();
		pd = new LoadingDialog(context);
		pd.setMessage(msg);
		pd.show();
	}

	public void dismissPd() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把map的每个值按其类型放入intent：String、Integer(int)、Boolean，其余按Serializable
	 */
	private static Intent putExtras(Intent intent, HashMap<String, Object> map) {
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				Object v = e.getValue();
				// String is tested before Serializable because String is Serializable too, and
				// this order lets the receiver use getStringExtra. Null values and
				// non-serializable objects are skipped without notice.
				if (v instanceof String) {
					intent.putExtra(e.getKey(), (String) v);
				} else if (v instanceof Integer) {
					// Only Integer is unboxed; a Long or Double falls to the Serializable branch,
					// and the receiver must read it with getSerializableExtra.
					intent.putExtra(e.getKey(), ((Integer) v).intValue());
				} else if (v instanceof Boolean) {
					intent.putExtra(e.getKey(), ((Boolean) v).booleanValue());
				} else if (v instanceof Serializable) {
					intent.putExtra(e.getKey(), (Serializable) v);
				}
			}
		}
		return intent;
	}

	public static void startActivity(Activity act, Class<?> cls, HashMap<String, Object> map, boolean finish) {
		act.startActivity(putExtras(new Intent(act, cls), map));
		if (finish) {
			act.finish();
		}
	}

	public static void startActivityForResult(Activity act, Class<?> cls, HashMap<String, Object> map, int requestCode) {
		act.startActivityForResult(putExtras(new Intent(act, cls), map), requestCode);
	}

	/**
	 * 以结果码0返回map(为null时也带一个空的Intent)并关闭页面
	 */
	public static void setResult(Activity act, HashMap<String, Object> map) {
		// 0 equals Activity.RESULT_CANCELED, so the caller's onActivityResult has to read the data
		// without testing for RESULT_OK.
		act.setResult(0, putExtras(new Intent(), map));
		act.finish();
	}

	/**
	 * 关闭所有打开的页面
	 */
	public static void exit(Activity act) {
		// The cast requires MyApplication to be the application class. Activities are finished in
		// list order, then the list is emptied.
		MyApplication app = (MyApplication) act.getApplication();
		for (Activity a : app.acts) {
			a.finish();
		}
		app.acts.clear();
	}

	/**
	 * 本地是否保存了登录用户
	 */
	public static boolean checkLogin(Context context) {
		return UserDB.getInstance(context).get() != null;
	}

	/**
	 * 上报用户在线状态 1在线
	 */
	public static void online(Activity act, String fstate) {
		LoginBean user = LoginBean.getInstance(act);
		if (user != null) {
			user.setFstate(fstate);
			RongYunRequest.getInstance().state(act, user);
		}
	}

	public static Bitmap compressBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
