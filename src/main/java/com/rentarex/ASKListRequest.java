/*
 * Requests one page of articles described by a PageBean, shows a progress dialog until the reply
 * or error arrives, and hands the parsed AskBean list to an OnLoadListener.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.AskBean;
import com.db.PageBean;
import com.listener.OnLoadListener;
import com.util.CommonUtil;

import java.util.List;

/**
 * Description:文章
 */
public class ASKListRequest {
	static ASKListRequest askReq = null;
	JsonRequest request;

	/**
	 * Lazy singleton; each call overwrites the shared request field.
	 */
	public static ASKListRequest getInstance() {
		if (askReq == null) {
			askReq = new ASKListRequest();
		}

		return askReq;
	}

	/**
	 * 文章列表
	 * 
	 * @param context
	 * @param obj
	 * @param listener
	 */
	public void list(Context context, PageBean obj, final OnLoadListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_ASK_LIST, obj, null);
		request.sendResultBean(AskBean.class, new JsonRequest.BeanLinstener<AskBean>() {

			@Override
			public void onSuccess(List t) {
				CommonUtil.getInstance().dismissPd();
				// The list is null if jsonToList could not parse the body.
				listener.onSuccess(t);
			}

			@Override
			public void onError(VolleyError error) {
				// Failures are not passed to the listener; only the default toast and log run and
				// the dialog closes.
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
			}

		});
	}

}
