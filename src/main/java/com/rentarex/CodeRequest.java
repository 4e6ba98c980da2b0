/*
 * Requests a verification code and then turns the triggering button into a 120-second countdown.
 * The button's clickable flag works as a lock: it is cleared before sending and restored on a
 * failed result, on a network error, or when the countdown reaches zero. The countdown runs on a
 * Handler that reposts a Runnable every second, and the singleton keeps the button, context and
 * handler between calls.
 */
package com.rentarex;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.db.CodeBean;
import com.util.CommonUtil;
import com.util.ErrorCode;

import java.util.List;

import ralvero.app.lsxj.R;

/**
 * Description: 获取验证码
 */
public class CodeRequest {
	static CodeRequest codeReq = null;
	JsonRequest request;
	String fmobile;
	Handler handler;

	public static CodeRequest getInstance() {
		if (codeReq == null) {
			codeReq = new CodeRequest();
		}
		return codeReq;
	}

	Button btn_code;
	Context context;
	/**
	 * Countdown length in seconds; time starts here and is reset to it afterwards.
	 */
	final int MAX_TIME=120;
	int time=MAX_TIME;
	/**
	 * 获取验证码
	 * 
	 * @param context
	 * @param obj
	 * @param btn_code
	 */
	public void get(Context context, CodeBean obj, final Button btn_code) {
		this.btn_code=btn_code;
		this.context=context;
		// Ignores taps while a request or countdown is still running.
		if(btn_code.isClickable()){
			btn_code.setClickable(false);
			CommonUtil.getInstance().showPd(context, "正在提交...");
			request = JsonRequest.newInstens(context, RequestContants.TASK_ID_CODE, obj, null);
			request.sendResultBean(CodeBean.class, new JsonRequest.BeanLinstener<CodeBean>() {

				@Override
				public void onSuccess(List<CodeBean> t) {
					CommonUtil.getInstance().dismissPd();
					CodeBean u = t.get(0);
					// A negative fresult is a server error code, which ErrorCode turns into a
					// message for the toast.
					if (u.getFresult() < 0) {
						btn_code.setClickable(true);
						CommonUtil.showToastShort(context,ErrorCode.toString(u.getFresult(),context));
					} else {
						CommonUtil.showToastShort(context, "验证码已下发，请耐心等待！");
						btn_code.setBackgroundResource(R.drawable.grey_shape);
						countdown();
					}
				}
	
				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					CommonUtil.getInstance().dismissPd();
					btn_code.setClickable(true);
				}
			});
		}
	}
	Handler mHandler;
	Runnable mRunnable;
	protected void countdown() {
		// Cancels any running countdown and resets time before starting a fresh one.
		if(mHandler==null){
			start();
		}else{
			mHandler.removeCallbacks(mRunnable);
			mRunnable=null;
			mHandler=null;
			time=MAX_TIME;
			start();
		}
	}

	protected void start() {
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				btn_code.setText(time+" 秒");
				// Starting from 120, the button shows 120 down to 0 seconds (121 ticks), and then
				// resets to its normal text.
				if (time<=0) {
					time=MAX_TIME;
					mHandler.removeCallbacks(mRunnable);
					mHandler=null;
					btn_code.setBackgroundResource(R.drawable.green_shape_selector);
					btn_code.setText(context.getString(R.string.get_code));
					btn_code.setClickable(true);
				}else{
					time--;
					if (mHandler != null) {
						mHandler.postDelayed(this, 1000);
					}					
				}
			}
		};
		mHandler.post(mRunnable);
	}
}
