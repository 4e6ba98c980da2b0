/*
 * Submits forgotten-password and change-password requests through two methods that differ only in
 * task ID and success message. Each method shows a progress dialog, sends the PasswdBean and reads
 * the first bean of the reply. A negative result code becomes a toast of its error text plus
 * onError. Any other code becomes a success toast plus onSuccess with null. Network failures close
 * the dialog and call onError.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.PasswdBean;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;
import com.util.ErrorCode;

import java.util.List;

import ralvero.app.lsxj.R;

public class PasswdRequest
{

	static PasswdRequest	passReq	= null;

	public static PasswdRequest getInstance()
	{
		if (passReq == null)
		{
			passReq = new PasswdRequest();
		}

		return passReq;
	}

	/**
	 * Each forget or update call overwrites this field, so it holds only the most recent request.
	 */
	JsonRequest				request;

	/**
	 * 忘记密码
	 * @param context
	 * @param obj
	 * @param listener
	 */

	public void forget(final Context context, PasswdBean obj, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(context, "正在提交...");

		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_FORGET, obj, null);

		request.sendResultBean(PasswdBean.class, new JsonRequest.BeanLinstener<PasswdBean>()
		{

			@Override
			public void onSuccess(List<PasswdBean> t)
			{
				CommonUtil.getInstance().dismissPd();
				PasswdBean u = t.get(0);

				// Zero counts as success; only values below zero are errors, and ErrorCode turns
				// them into a message.
				if (u.getFresult() < 0)
				{
					CommonUtil.showToastShort(context, ErrorCode.toString(u.getFresult(), context));
					listener.onError();
				}
				else
				{
					CommonUtil.showToastShort(context, context.getString(R.string.reset_passwd_success));
					// Passes null because the caller gets only the success signal here, with no
					// data.
					listener.onSuccess(null);
				}

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
				listener.onError();
			}

		});

	}

	/**
	 * 修改密码
	 * @param context
	 * @param obj
	 * @param listener
	 */

	public void update(final Context context, PasswdBean obj, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(context, "正在提交...");

		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_SET_PWD, obj, null);

		request.sendResultBean(PasswdBean.class, new JsonRequest.BeanLinstener<PasswdBean>()
		{

			@Override
			public void onSuccess(List<PasswdBean> t)
			{
				CommonUtil.getInstance().dismissPd();
				PasswdBean u = t.get(0);

				if (u.getFresult() < 0)
				{
					CommonUtil.showToastShort(context, ErrorCode.toString(u.getFresult(), context));
					listener.onError();
				}
				else
				{
					CommonUtil.showToastShort(context, context.getString(R.string.set_success));
					listener.onSuccess(null);
				}

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
				listener.onError();
			}

		});

	}

}
