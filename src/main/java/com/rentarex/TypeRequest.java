/*
 * Loads the child entries for the parent id of a TypeBean. It reads the raw JSON reply instead of
 * mapped beans. It builds one TypeBean per element of the body array from that element's fid and
 * fname, tagged with the Ftopid of the requested parent.
 */
package com.rentarex;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.TypeBean;
import com.listener.OnLoadListener;
import com.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeRequest
{

	static TypeRequest	typeReq	= null;

	public static TypeRequest getInstance()
	{
		if (typeReq == null)
		{
			typeReq = new TypeRequest();
		}

		return typeReq;
	}

	JsonRequest			request;

	/**
	 * 类型/品牌/封装
	 * @param context
	 * @param obj
	 * @param listener
	 */

	public void get(final Context context,final TypeBean obj, final OnLoadListener listener)
	{
		CommonUtil.getInstance().showPd(context, "正在加载...");

		request = JsonRequest.newInstens(context, RequestContants.TASK_ID_TYPE, obj, null);

		request.sendResultJson(new JsonRequest.JsonLinstenner()
		{

			@Override
			public void onSuccess(JSONObject response)
			{
				CommonUtil.getInstance().dismissPd();

				try
				{
					// A missing or non-array body throws JSONException, which ends in onError.
					JSONArray body = response.getJSONArray("body");

					if (body.length() > 0)
					{
						List<Object> as = new ArrayList<Object>();

						for (int i = 0; i < body.length(); i++)
						{
							JSONObject jsonObject = body.getJSONObject(i);
							// Every bean built here reuses the request's Ftopid, so the whole list
							// belongs to that one parent.
							as.add(new TypeBean(jsonObject.getString("fid"), obj.getFtopid(), jsonObject.getString("fname")));
						}

						listener.onSuccess(as);

					}
					else
					{
						// An empty body gives null rather than an empty list, so listeners must
						// check for null.
						listener.onSuccess(null);
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					listener.onError();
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
