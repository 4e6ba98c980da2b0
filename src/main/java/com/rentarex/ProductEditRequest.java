/*
 * Loads and saves purchase-request (求购) entries. info fetches the details of one entry. edit first
 * uploads any attached images, writes the returned image paths into the bean and then calls save,
 * which sends the bean under the edit task ID. The progress dialog opened by info or edit stays up
 * through the upload. It is closed by the callbacks in save or by an error along the way.
 */
package com.rentarex;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.db.ProductActionBean;
import com.db.ResponBean;
import com.listener.OnImgUploadListener;
import com.listener.OnSubmitListener;
import com.util.CommonUtil;
import com.util.ErrorCode;
import com.util.ImageUpload;

import java.util.List;

public class ProductEditRequest
{

	static ProductEditRequest	editReq	= null;

	public static ProductEditRequest getInstance()
	{
		if (editReq == null)
		{
			editReq = new ProductEditRequest();
		}

		return editReq;
	}

	JsonRequest					request;

	/**
	 * --求购产品详细
	 * @param act
	 * @param obj
	 * @param listener
	 */

	public void info(final Activity act, ProductActionBean obj, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(act, "正在加载...");

		request = JsonRequest.newInstens(act, RequestContants.TASK_ID_PRODUCT_INFO, obj, null);

		request.sendResultBean(ProductActionBean.class, new JsonRequest.BeanLinstener<ProductActionBean>()
		{

			@Override
			public void onSuccess(List<ProductActionBean> t)
			{
				CommonUtil.getInstance().dismissPd();
				ProductActionBean u = t.get(0);
				listener.onSuccess(u);

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				listener.onError();
				CommonUtil.getInstance().dismissPd();
			}

		});

	}

	/**
	 * --编辑或添加求购
	 * @param act
	 * @param obj
	 * @param imglist
	 * @param listener
	 */

	public void edit(final Activity act, final ProductActionBean obj, final List<byte[]> imglist, final OnSubmitListener listener)
	{
		CommonUtil.getInstance().showPd(act, "正在提交...");

		// When every image slot is empty, the upload is skipped and the bean is saved unchanged.
		if (checkImg(imglist))
		{
			new ImageUpload().upload("produt", imglist, act, new OnImgUploadListener()
			{

				@Override
				public void onSuccess(ResponBean rs)
				{
					// A negative upload code stops the flow before save, so the entry is not sent.
					if (rs.getCode() < 0)
					{
						CommonUtil.getInstance().dismissPd();
						CommonUtil.showToastShort(act, ErrorCode.toString(rs.getCode(), act));
						listener.onError();
					}
					else
					{
						// The pipe is escaped because split takes a regex, and a bare | would
						// match between every character.
						String[] img = rs.getMsg().split("\\|");

						// Slot i takes the i-th field of the reply, so imglist must hold at least
						// four entries. For example, the reply "a|b|c|d" with only slots 0 and 2
						// filled sets image1 to a and image3 to c.
						if (imglist.get(0).length > 0)
						{
							obj.setFimage1(img[0]);
						}

						if (imglist.get(1).length > 0)
						{
							obj.setFimage2(img[1]);
						}

						if (imglist.get(2).length > 0)
						{
							obj.setFimage3(img[2]);
						}

						if (imglist.get(3).length > 0)
						{
							obj.setFimage4(img[3]);
						}

						save(act, obj, listener);
					}

				}

				@Override
				public void onError()
				{
					CommonUtil.getInstance().dismissPd();
					listener.onError();
				}
			});
		}
		else
		{
			save(act, obj, listener);
		}

	}

	/**
	 * Returns true if any slot holds at least one byte; an empty list gives false.
	 */
	private boolean checkImg(List<byte[]> imglist)
	{
		boolean flag = false;

		for (int i = 0; i < imglist.size(); i++)
		{
			if (imglist.get(i).length > 0)
			{
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * Opens no dialog itself; it closes the one that edit already opened.
	 */
	public void save(final Activity act, ProductActionBean obj, final OnSubmitListener listener)
	{

		request = JsonRequest.newInstens(act, RequestContants.TASK_ID_PRODUCT_EDIT, obj, null);

		request.sendResultBean(ProductActionBean.class, new JsonRequest.BeanLinstener<ProductActionBean>()
		{

			@Override
			public void onSuccess(List<ProductActionBean> t)
			{
				CommonUtil.getInstance().dismissPd();
				ProductActionBean u = t.get(0);

				if (u.getFresult() < 0)
				{
					CommonUtil.showToastShort(act, ErrorCode.toString(u.getFresult(), act));
					listener.onError();
				}
				else
				{
					listener.onSuccess(u);
				}

			}

			@Override
			public void onError(VolleyError error)
			{
				super.onError(error);
				listener.onError();
				CommonUtil.getInstance().dismissPd();
			}

		});

	}
}
