/*
 * Sends the version check as a JSON request and passes the first parsed Version to the listener.
 * getInstance lazily creates one shared instance, and each check replaces the stored request.
 */
package com.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.db.Version;
import com.listener.OnSubmitListener;
import com.rentarex.JsonRequest;

import java.util.List;

public class VersionRequest {
	
	static VersionRequest req = null;
	JsonRequest request;
	public static VersionRequest getInstance(){
		if(req == null){
			req = new VersionRequest();
		}
		return req;
	}
	public void check(final Context context,Version obj,final OnSubmitListener listener){
		request = JsonRequest.newInstens(context, com.rentarex.RequestContants.TASK_ID_VERSION, obj,null);  
		request.sendResultBean(Version.class, new JsonRequest.BeanLinstener<Version>() {
			@Override
				public void onSuccess(List<Version> alist) {
				CommonUtil.getInstance().dismissPd();
					Version u = alist.get(0);
					// A negative fresult is an error code, which is shown as a toast and reported
					// through onError; any other value sends the Version to onSuccess.
					if (u.getFresult()<0){
						CommonUtil.showToastShort(context, ErrorCode.toString(u.getFresult(), context));
						listener.onError();
					} else listener.onSuccess(u);
				}
				 
					@Override
				public void onError(VolleyError error) {
						super.onError(error);
						CommonUtil.getInstance().dismissPd();
					}
				
			});
	
	}
}
