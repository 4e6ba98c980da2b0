/*
 * Loads one page of manufacturers described by a PageBean and passes the IncBean list to an
 * OnLoadListener, with a progress dialog shown until the reply or error arrives.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.IncBean;
import com.db.PageBean;
import com.listener.OnLoadListener;
import com.util.CommonUtil;

import java.util.List;

/**
 * Description: 厂商
 */
public class IncListRequest {
	static IncListRequest incReq = null;
	JsonRequest request;

	public static IncListRequest getInstance() {
		if (incReq == null) {
			incReq = new IncListRequest();
		}

		return incReq;
	}

	/**
	 * 厂商列表
	 * 
	 * @param context
	 * @param pagebean
	 * @param listener
	 */
	public void list(Context context, PageBean pagebean, final OnLoadListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_INC_LIST, pagebean, null);
		request.sendResultBean(IncBean.class, new JsonRequest.BeanLinstener<IncBean>() {

			@Override
			public void onSuccess(List t) {
				CommonUtil.getInstance().dismissPd();
				listener.onSuccess(t);
			}

			@Override
			public void onError(VolleyError error) {
				// Errors are not forwarded to the listener.
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
			}

		});
	}

}
