/*
 * Builds, but does not show, a dialog holding a search image. Its frame animation is started
 * through AnimationPopupWindow before the dialog is returned, and cancelling the dialog stops that
 * shared animation.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ralvero.app.lsxj.R;

public class SearchAnimation {
	public static Dialog searching(Context context){
		View v=LayoutInflater.from(context).inflate(R.layout.animation_search,null);
		RelativeLayout layout=(RelativeLayout)v.findViewById(R.id.searchRl);
		ImageView search=(ImageView)v.findViewById(R.id.search);
		Dialog searchDialog=new Dialog(context,R.style.CustomDialog);
	    searchDialog.setContentView(layout);
		searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The animation stops only when the dialog is cancelled. A plain dismiss()
						// leaves the shared drawable running.
						AnimationPopupWindow.stop();
					}
				});
		AnimationPopupWindow.start(search);
		return searchDialog;
	}
}
