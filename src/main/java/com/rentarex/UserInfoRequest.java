/*
 * Saves edited user information behind a progress dialog. It sends the LoginBean and reads the
 * first bean of the reply. A negative result code shows the error text and calls onError.
 * Otherwise it shows a success toast and passes the returned bean to onSuccess. Network errors
 * close the dialog and call onError.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.LoginBean;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;
import com.util.ErrorCode;

import java.util.List;

import ralvero.app.lsxj.R;

public class UserInfoRequest
{

	static UserInfoRequest	userReq	= null;

	public static UserInfoRequest getInstance()
	{
		if (userReq == null)
		{
			userReq = new UserInfoRequest();
		}

		return userReq;
	}

	JsonRequest				request;

	/**
	 * 设置用户信息
	 */

	public void set(final Context context, LoginBean obj, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(context, "正在提交...");

		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_SET_USER, obj, null);

		request.sendResultBean(LoginBean.class, new JsonRequest.BeanLinstener<LoginBean>()
		{

			@Override
			public void onSuccess(List<LoginBean> t)
			{
				CommonUtil.getInstance().dismissPd();

				LoginBean u = t.get(0);

				if (u.getFresult() < 0)
				{
					CommonUtil.showToastShort(context, ErrorCode.toString(u.getFresult(), context));
					listener.onError();
				}
				else
				{
					CommonUtil.showToastShort(context, context.getResources().getString(R.string.set_success));
					// The listener receives the bean from the reply, not the submitted obj.
					listener.onSuccess(u);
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
