/*
 * Sends the login form as a JSON request and reports the outcome to an OnSubmitListener, keeping a
 * progress dialog open while the request runs. Only the first bean of the reply is read. A
 * negative result code means rejection: the stored login data is cleared, the code's message is
 * shown and onError fires. Otherwise that bean goes to onSuccess.
 */
package com.rentarex;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.db.LoginBean;
import com.db.UserDB;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;
import com.util.ErrorCode;

import java.util.List;

public class LoginRequest
{

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	static LoginRequest	logReq	= null;

	public static LoginRequest getInstance()
	{
		if (logReq == null)
		{
			logReq = new LoginRequest();
		}

		return logReq;
	}

	JsonRequest			request;

	/**
	 * 登录
	 * @param act
	 * @param obj
	 * @param listener
	 */

	public void login(final Activity act, LoginBean obj, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(act, "正在登录...");

		request = JsonRequest.newInstens(act, RequestContants.TASK_ID_LOGIN, obj, null);

		request.sendResultBean(LoginBean.class, new JsonRequest.BeanLinstener<LoginBean>()
		{

			@Override
			public void onSuccess(List<LoginBean> t)
			{
				CommonUtil.getInstance().dismissPd();

				LoginBean u = t.get(0);

				if (u.getFresult() < 0)
				{
					// 清除登录信息
					UserDB.getInstance(act).delete();
					CommonUtil.showToastShort(act, ErrorCode.toString(u.getFresult(), act));
					listener.onError();
				}
				else
				{
					listener.onSuccess(u);
				}

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				listener.onError();
				CommonUtil.getInstance().dismissPd();
			}

		});

	}

}
