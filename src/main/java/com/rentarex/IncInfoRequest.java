/*
 * Fetches one manufacturer's details by sending an IncBean, shows a progress dialog meanwhile, and
 * passes the first returned bean to an OnSubmitListener.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.IncBean;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;

import java.util.List;

public class IncInfoRequest {
	static IncInfoRequest incReq = null;
	JsonRequest request;

	public static IncInfoRequest getInstance() {
		if (incReq == null) {
			incReq = new IncInfoRequest();
		}

		return incReq;
	}

	/**
	 * 厂商详情
	 * 
	 * @param context
	 * @param keyword
	 * @param listener
	 */
	public void info(Context context, IncBean keyword, final OnSubmitListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_INC_INFO, keyword, null);
		request.sendResultBean(IncBean.class, new JsonRequest.BeanLinstener<IncBean>() {

			@Override
			public void onSuccess(List<IncBean> t) {
				CommonUtil.getInstance().dismissPd();
				// Only the first element is used; an empty list makes get(0) throw.
				IncBean bean=t.get(0);
				listener.onSuccess(bean);
			}

			@Override
			public void onError(VolleyError error) {
				// The listener is not told about errors; only the dialog is closed.
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
			}

		});
	}


}
