/*
 * Fetches one page of the product list. It sends the PageBean under the product-list task ID
 * behind a progress dialog and hands the parsed ProductBean list to the OnLoadListener.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.PageBean;
import com.db.ProductBean;
import com.listener.OnLoadListener;
import com.util.CommonUtil;

import java.util.List;

public class ProductListRequest
{

	/**
	 * Created on first use; every list call replaces its request field.
	 */
	static ProductListRequest	proReq	= null;

	public static ProductListRequest getInstance()
	{
		if (proReq == null)
		{
			proReq = new ProductListRequest();
		}

		return proReq;
	}

	JsonRequest					request;

	/**
	 * 产品列表
	 * @param context
	 * @param obj
	 * @param listener
	 */

	public void list(final Context context, PageBean obj, final OnLoadListener listener)
	{
		CommonUtil.getInstance().showPd(context, "正在加载...");

		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_PRODUCT_LIST, obj, null);

		request.sendResultBean(ProductBean.class, new JsonRequest.BeanLinstener<ProductBean>()
		{

			@Override
			public void onSuccess(List t)
			{
				CommonUtil.getInstance().dismissPd();
				listener.onSuccess(t);

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				// A failed request only closes the dialog and never reaches the listener.
				CommonUtil.getInstance().dismissPd();
			}

		});

	}

}
