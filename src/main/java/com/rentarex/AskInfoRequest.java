/*
 * Fetches or deletes a single article by sending an AskBean under the info or delete task, then
 * passes the first bean of the parsed reply to an OnSubmitListener. Both calls follow the same
 * progress-dialog flow: the dialog is shown before sending and dismissed on success or error.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.AskBean;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;

import java.util.List;

/**
 * Description: 文章内容
 */
public class AskInfoRequest {
	static AskInfoRequest askReq = null;
	JsonRequest request;

	public static AskInfoRequest getInstance() {
		if (askReq == null) {
			askReq = new AskInfoRequest();
		}
		return askReq;
	}

	/**
	 * 文章详情
	 * 
	 * @param context
	 * @param obj
	 * @param listener
	 */
	public void info(Context context, AskBean obj, final OnSubmitListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_ASK_INFO, obj, null);
		request.sendResultBean(AskBean.class, new JsonRequest.BeanLinstener<AskBean>() {

			@Override
			public void onSuccess(List<AskBean> t) {
				CommonUtil.getInstance().dismissPd();
				// Only the first bean is passed on; an empty list makes get(0) throw.
				AskBean bean=t.get(0);
				listener.onSuccess(bean);
			}

			@Override
			public void onError(VolleyError error) {
				// Errors reach only the default handler, and the listener never hears about them.
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
			}

		});
	}
	/**
	 * 删除文章
	 * 
	 * @param context
	 * @param obj
	 * @param listener
	 */
	public void del(Context context, AskBean obj, final OnSubmitListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_ASK_DEL, obj, null);
		request.sendResultBean(AskBean.class, new JsonRequest.BeanLinstener<AskBean>() {

			@Override
			public void onSuccess(List<AskBean> t) {
				CommonUtil.getInstance().dismissPd();
				// The deletion result is read the same way, as the first returned bean.
				AskBean bean=t.get(0);
				listener.onSuccess(bean);
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
			}

		});
	}

}
