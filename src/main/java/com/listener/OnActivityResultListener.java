/*
 * Callback through which an activity's onActivityResult arguments are forwarded to a listener.
 */
package com.listener;

import android.content.Intent;

/**
 * Activity结果回调接口
 */
public interface OnActivityResultListener {

	void activityResult(int requestCode, int resultCode, Intent data);
}
