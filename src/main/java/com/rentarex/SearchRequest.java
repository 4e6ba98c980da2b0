/*
 * Performs an image similarity search. The images, a paging key and a start offset go to
 * ImageUpload. The message in the reply is URL-decoded, parsed as JSON and split into a
 * ProductBean list (from body) and a key (from maxid) for the SearchListener. No progress dialog
 * is shown.
 */
package com.rentarex;

import android.content.Context;

import com.db.ProductBean;
import com.db.ResponBean;
import com.listener.OnImgUploadListener;
import com.listener.SearchListener;
import com.util.CommonUtil;
import com.util.ErrorCode;
import com.util.ImageUpload;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class SearchRequest
{

	static SearchRequest	req	= null;

	public static SearchRequest getInstance()
	{
		if (req == null)
		{
			req = new SearchRequest();
		}

		return req;
	}

	JsonRequest				request;

	/**
	 * 图片相似搜索
	 */

	public void search(final Context context, List<byte[]> imglist, String fkey, int start,final SearchListener listener)
	{

		new ImageUpload().upload("", imglist, fkey, start, context, new OnImgUploadListener()
		{

			@Override
			public void onSuccess(ResponBean rs)
			{
				if (rs.getCode() < 0)
				{

					CommonUtil.showToastShort(context, ErrorCode.toString(rs.getCode(), context));
					listener.onError();
				}
				else
				{
					try
					{
						// {"body": "", "maxid": ""}
						JSONObject response = new JSONObject(	URLDecoder.decode(rs.getMsg(), "UTF-8"));

						// getString throws if body or maxid is missing, and the catch below turns
						// that into onError.
						String body = response.getString("body");
						// This local shadows the fkey parameter; it carries the reply's maxid to
						// the listener.
						String fkey = response.getString("maxid");
						List t = JsonRequest.jsonToList(body, ProductBean.class);
						listener.onSuccess(t, fkey);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						listener.onError();
					}
				}

			}

			@Override
			public void onError()
			{
				listener.onError();

			}
		});

	}

}
