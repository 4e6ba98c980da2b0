/*
 * Sends home-page list requests under the same TASK_ID_INDEX_INC task and parses the reply either
 * as IndexBean entries or as ProductBean entries. Both methods show a progress dialog, except that
 * incList skips it when isRefresh is true. Only incList reports errors to the listener.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.IndexBean;
import com.db.PageBean;
import com.db.ProductBean;
import com.listener.OnLoadListener;
import com.util.CommonUtil;

import java.util.List;

/**
 * Description:产品
 */
public class IndexRequest {
	static IndexRequest proReq = null;
	JsonRequest request;

	public static IndexRequest getInstance() {
		if (proReq == null) {
			proReq = new IndexRequest();
		}

		return proReq;
	}
	
	/**
	 * 首页产品列表
	 * 
	 * @param isRefresh
	 * @param context
	 * @param pagebean
	 * @param listener
	 */
	public void incList(boolean isRefresh, Context context, PageBean pagebean, final OnLoadListener listener) {
		// During a refresh no dialog is shown, but dismissPd is still called when the request
		// completes.
		if(!isRefresh)
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_INDEX_INC, pagebean, null);
		request.sendResultBean(IndexBean.class, new JsonRequest.BeanLinstener<IndexBean>() {

			@Override
			public void onSuccess(List t) {
				CommonUtil.getInstance().dismissPd();
				listener.onSuccess(t);
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Unlike productList, this method forwards failures to the listener.
				listener.onError();
				CommonUtil.getInstance().dismissPd();
			}

		});
	}

	/**
	 * 产品列表
	 *
	 * @param context
	 * @param pagebean
	 * @param listener
	 */
	public void productList(Context context, PageBean pagebean, final OnLoadListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		// Uses the same task id as incList; only the bean class used for parsing differs.
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_INDEX_INC, pagebean, null);
		request.sendResultBean(ProductBean.class, new JsonRequest.BeanLinstener<ProductBean>() {

			@Override
			public void onSuccess(List t) {
				CommonUtil.getInstance().dismissPd();
				listener.onSuccess(t);
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
			}

		});
	}
}
