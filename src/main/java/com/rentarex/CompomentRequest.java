/*
 * Fetches component names and parses the raw JSON itself instead of using bean mapping, building
 * one CompomentBean for each "fname" in the body array. A successful reply with an empty body is
 * reported as onSuccess(null). Parse errors and network errors both end in listener.onError().
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.CompomentBean;
import com.listener.OnLoadListener;
import com.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:组成分
 */
public class CompomentRequest {
	static CompomentRequest comReq = null;
	JsonRequest request;

	public static CompomentRequest getInstance() {
		if (comReq == null) {
			comReq = new CompomentRequest();
		}

		return comReq;
	}

	/**
	 * 组成分
	 * 
	 * @param context
	 * @param obj
	 * @param listener
	 */
	public void get(Context context, CompomentBean obj,final OnLoadListener listener) {
		CommonUtil.getInstance().showPd(context, "正在加载...");
		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_COMPOMENT, obj, null);
		request.sendResultJson(new JsonRequest.JsonLinstenner() {

			@Override
			public void onSuccess(JSONObject response) {
				CommonUtil.getInstance().dismissPd();
				try {
					JSONArray body=response.getJSONArray("body");
					// Example: a body of two objects yields a two-element list, while zero objects
					// yields null, so listeners must handle null.
					if (body.length()>0) {
						List<Object> beans=new ArrayList<Object>();
						for (int i = 0; i < body.length(); i++) {
							JSONObject obj=body.getJSONObject(i);
							CompomentBean bean=new CompomentBean(obj.getString("fname"));
							beans.add(bean);
						}
						listener.onSuccess(beans);
					} else {
						listener.onSuccess(null);
					}
				} catch (JSONException e) {
					// A missing body array or fname field lands here.
					e.printStackTrace();
					listener.onError();
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				CommonUtil.getInstance().dismissPd();
				listener.onError();
			}
		});
	}

}
