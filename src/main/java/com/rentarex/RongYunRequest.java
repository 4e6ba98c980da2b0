/*
 * Talks to the server about the chat service (融云). token requests the user's chat token and passes
 * the first TokenBean to the listener only when its code matches the expected string. state
 * reports the user's status with no callback. Neither method shows a progress dialog.
 */
package com.rentarex;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.db.LoginBean;
import com.db.TokenBean;
import com.listener.OnSubmitListener;

import java.util.List;

public class RongYunRequest
{

	static RongYunRequest	rongReq	= null;

	public static RongYunRequest getInstance()
	{
		if (rongReq == null)
		{
			rongReq = new RongYunRequest();
		}

		return rongReq;
	}

	JsonRequest				request;

	public void token(Activity act, LoginBean obj, final OnSubmitListener listener)
	{
		request = JsonRequest.newInstens(act, RequestContants.TASK_ID_RONG_TOKEN, obj, null);

		request.sendResultBean(TokenBean.class, new JsonRequest.BeanLinstener<TokenBean>()
		{

			@Override
			public void onSuccess(List<TokenBean> t)
			{
				TokenBean bean = t.get(0);
	
				// The string constant comes first in the comparison, so a null code goes to
				// onError instead of throwing.
				if ("200".equals( bean.getCode()))
				{
					listener.onSuccess(bean);
				}
				else
				{
					listener.onError();
				}

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				listener.onError();
			}

		});
	}

	/**
	 * 用户上传状态
	 * @param act
	 * @param obj
	 */

	public void state(Activity act, LoginBean obj)
	{
		request = JsonRequest.newInstens(act, RequestContants.TASK_ID_RONG_YUN, obj, null);

		request.sendResultBean(LoginBean.class, new JsonRequest.BeanLinstener<LoginBean>()
		{

			// The reply is ignored, so state runs without any result handling.
			@Override
			public void onSuccess(List<LoginBean> t)
			{

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
			}

		});
	}
}
