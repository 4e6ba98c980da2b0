/*
 * Checks the server for an app update by sending a Version bean. It passes the first Version in
 * the reply to the listener, or calls onError when that bean's result code is negative. It opens
 * no dialog of its own.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.Version;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;

import java.util.List;

public class VersionRequest
{

	static VersionRequest	req	= null;

	public static VersionRequest getInstance()
	{
		if (req == null)
		{
			req = new VersionRequest();
		}

		return req;
	}

	JsonRequest				request;

	/**
	 * 检查更新
	 */

	public void check(final Context context, Version obj, final OnSubmitListener listener)
	{
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_VERSION, obj, null);

		request.sendResultBean(Version.class, new JsonRequest.BeanLinstener<Version>()
		{

			@Override
			public void onSuccess(List<Version> t)
			{
				CommonUtil.getInstance().dismissPd();

				Version u = t.get(0);

				if (u.getFresult() < 0)
				{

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
				// A network error closes any open dialog but never calls the listener.
				CommonUtil.getInstance().dismissPd();
			}

		});

	}

}
