/*
 * Submits the registration form and reports the outcome through an OnSubmitListener. It shows a
 * progress dialog, sends the RegistBean and checks the first bean of the reply. A negative result
 * code shows its error text and calls onError. Any other code calls onSuccess with null and then
 * shows the registration-success toast. Network errors close the dialog and call onError.
 */
package com.rentarex;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.db.RegistBean;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;
import com.util.ErrorCode;

import java.util.List;

import ralvero.app.lsxj.R;

public class RegistRequest
{

	static RegistRequest	regReq	= null;

	public static RegistRequest getInstance()
	{
		if (regReq == null)
		{
			regReq = new RegistRequest();
		}

		return regReq;
	}

	JsonRequest				request;

	/**
	 * 注册
	 * @param act
	 * @param obj
	 * @param listener
	 */

	public void regist(final Activity act, RegistBean obj, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(act, "正在提交...");

		request = JsonRequest.newInstens(act, RequestContants.TASK_ID_REGIST, obj, null);

		request.sendResultBean(RegistBean.class, new JsonRequest.BeanLinstener<RegistBean>()
		{

			@Override
			public void onSuccess(List<RegistBean> t)
			{
				CommonUtil.getInstance().dismissPd();

				RegistBean u = t.get(0);

				if (u.getFresult() < 0)
				{
					CommonUtil.showToastShort(act, ErrorCode.toString(u.getFresult(), act));
					listener.onError();
				}
				else
				{
					// On success the caller gets only the signal, with no bean.
					listener.onSuccess(null);
					CommonUtil.showToastShort(act, act.getResources().getString(R.string.regist_success));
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
