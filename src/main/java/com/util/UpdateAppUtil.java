/*
 * Checks the server for a newer build and, when one is offered, downloads the APK and opens the
 * system installer. checkVersion sends the installed versionCode, and the reply's must-update flag
 * picks a forced or optional dialog in popWindow, unless the auto_update preference skips the
 * dialog. startUpdate shows a progress dialog, and downFile streams the APK into private storage
 * on a worker thread, reporting percentages through progressHandler. Only when the package name
 * and signatures match the installed app does message 1 reach handler, whose update call launches
 * the install intent. Both handlers bind to the looper of the thread that constructs the object.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.db.Version;
import com.listener.OnSubmitListener;
import com.view.CustomDialog;
import com.view.CustomDialog_1;
import com.view.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@SuppressLint({ "WorldReadableFiles", "HandlerLeak" })
public class UpdateAppUtil {

	private ProgressDialog progressDialog;
	public String apkDownUrl;
	public static final String UPDATE_SAVENAME = "lsxjapp.apk";
	public Activity act;

	// Code 1, posted only by down, is the only code handled; update then runs on the constructing
	// thread.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update(act);
			}
			super.handleMessage(msg);
		}
	};

	// msg.what carries a percentage from 0 to 100 rather than a message code, so every message
	// updates the bar and the label.
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.progreBar.setProgress(msg.what);
			progressDialog.progressTv.setText(msg.what + "%");

			super.handleMessage(msg);
		}
	};
	public void checkVersion(final boolean needtip){
		Version v = new Version();
		v.setFversion(getCurrentVersion());
		com.rentarex.VersionRequest.getInstance().check(act, v, new OnSubmitListener() {
			
			@Override
			public void onSuccess(Object o) {
				// A null result does nothing. apkDownUrl is stored before any dialog, so
				// startUpdate can use it. fmust "1" shows the non-cancelable dialog, "0" the
				// dismissible one, and any other value shows none.
				if (o != null) {
					Version v = (Version) o;
					String mustUpdate = v.getFmust();
					apkDownUrl = v.getFurl();
					if("1".equals(mustUpdate)){
						popWindow(false, v.getFcontent());
					}else if("0".equals(mustUpdate)){
						popWindow(true,v.getFcontent());
					}
				}
			}
			
			@Override
			public void onError() {
				// needtip lets an automatic check stay silent, and when it is set, any check that
				// ends in onError shows the IS_NEW message.
				if(needtip){
					CommonUtil.showToastShort(act, ErrorCode.toString(ErrorCode.IS_NEW, act));
				}
			}
		});
	}
	
	public UpdateAppUtil(Activity act) {
		this.act = act;
	}

	// Returns the versionCode as text, not the versionName, e.g. code 12 gives "12"; if the
	// package is not found it returns an empty string.
	public String getCurrentVersion() {
		String verName = "";
		try {
			verName = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0).versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ApkDownUtil-getVerName", Log.getStackTraceString(e));
		}
		return verName;
	}

	public void popWindow(boolean isOptional, String content) {
		// With auto_update set, the download starts without asking the user.
		if (Preferences.getInstance(act).getBool("auto_update")) {
			startUpdate();
		} else {
			// Forced path: the dialog cannot be cancelled by the user, and its cancel listener
			// finishes the activity and exits the app.
			if (!isOptional) {
				final CustomDialog_1 cus = new CustomDialog_1(act);
				cus.setCancelable(false);
				// Literal backslash-n sequences in content become real line breaks.
				cus.setMessage(content.replace("\\n", "\n"));
				cus.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startUpdate();
						cus.dismiss();
					}
				});
				cus.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						act.finish();
						CommonUtil.exit(act);
					}
				});
				cus.show();
			} else {
				final CustomDialog cus = new CustomDialog(act);
				cus.setCancelable(true);
				cus.setMessage(content.replace("\\n", "\n"));
				cus.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startUpdate();
						cus.dismiss();
					}
				});
				cus.setPositiveText("确定");
				cus.setNegativeText("取消");
				cus.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cus.dismiss();
					}
				});
				cus.setOnNegativeListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cus.dismiss();

					}
				});
				cus.show();
			}
		}
	}

	private void startUpdate() {
		// Each update gets a new, non-cancelable dialog, and it must exist before downFile, which
		// shows it and sends progress to it.
		progressDialog = new ProgressDialog(act);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				act.finish();
				CommonUtil.exit(act);
			}
		});
		downFile();
	}

	public void downFile() {

		progressDialog.show();
		new Thread() {
			public void run() {
				// The worker thread gets its own Looper so that the failure Toast can be shown
				// from it; Looper.loop then blocks this thread.
				Looper.prepare();
				try {
					URL url = new URL(apkDownUrl);
					// 下载文件
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream is = conn.getInputStream();
					// getContentLength returns -1 when no length is given, and the progress guard
					// below handles that case.
					long length = conn.getContentLength();
					long hasDownCount = 0;
					Log.d("update apk", "size: " + length);

					FileOutputStream os = null;
					if (is != null) {
						// The APK is saved under one fixed name in the app's private files area,
						// which replaces any earlier download.
						os = act.openFileOutput(UPDATE_SAVENAME,
								Context.MODE_WORLD_READABLE);
						byte[] buf = new byte[1024];
						for (int ch; (ch = is.read(buf)) != -1;) {
							os.write(buf, 0, ch);
							hasDownCount = hasDownCount + ch;
							// e.g. 512000 of 1024000 bytes gives 50; with no length given it stays 0.
							int progress = length > 0 ? (int) (hasDownCount * 100 / length) : 0;
							progressHandler.sendEmptyMessage(progress);
						}
					}
					// 关闭流
					progressDialog.dismiss();
					os.flush();
					if (os != null)
						os.close();
					is.close();
					conn.disconnect();
					// If the package name or signatures do not match, the file is deleted and the
					// IOException routes control to the failure Toast, so no install starts.
					if (!isSignedLikeCurrent(act.getFileStreamPath(UPDATE_SAVENAME))) {
						act.deleteFile(UPDATE_SAVENAME);
						throw new IOException("apk package or signature does not match");
					}
					Log.d("update", "apk ready");
					// Hands off to handler, so the install intent starts on the constructing
					// thread.
					down();
					Looper.loop();
				} catch (Exception e) {
					progressDialog.dismiss();
					Toast.makeText(act, "下载异常！", Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}
		}.start();
	}

	// Returns false when the archive cannot be parsed, carries no signatures or names another
	// package; otherwise Arrays.equals requires both signature arrays to match in length, order
	// and content.
	private boolean isSignedLikeCurrent(File apk) {
		PackageManager pm = act.getPackageManager();
		try {
			PackageInfo downloaded = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo current = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);
			if (downloaded == null || downloaded.signatures == null
					|| !act.getPackageName().equals(downloaded.packageName)) {
				return false;
			}
			return Arrays.equals(downloaded.signatures, current.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void down() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}

	private void update(Context ctx) {
		// The file URI is built as the data directory plus /data/<package>/files/lsxjapp.apk and
		// typed as an APK, so the package installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getDataDirectory() + "/data/" + ctx.getPackageName()
				+ "/files/", UPDATE_SAVENAME)),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
}
