/*
 * Builds a dialog with a title, a message and two clickable button areas, all taken from one
 * layout inflated in the constructor. Callers then set the texts and click handlers. Every setter
 * works on the views cached in setCustomDialog. Nothing here dismisses the dialog on a button tap,
 * so a listener has to do that itself.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralvero.app.lsxj.R;

public class CustomDialog extends Dialog {

	private TextView title;
	private TextView message;
	private LinearLayout positiveView;
	private LinearLayout negativeView;
	private TextView positiveViewText;
	private TextView negativeViewText;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_normal_layout, null);
		// The width of 240 is in raw pixels, and the height follows the content.
		LinearLayout.LayoutParams ly=new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(ly);
		title = (TextView) mView.findViewById(R.id.title);
		message = (TextView) mView.findViewById(R.id.message);
		positiveView = (LinearLayout) mView.findViewById(R.id.positiveView);
		negativeView = (LinearLayout) mView.findViewById(R.id.negativeView);
		positiveViewText = (TextView) mView.findViewById(R.id.positiveTV);
		negativeViewText = (TextView) mView.findViewById(R.id.negativeTV);
		// The base setContentView shows the same inflated view whose children were cached above,
		// so the setters change what is on screen.
		super.setContentView(mView);
	}

	public void setMessage(int messageId) {
		message.setText(messageId);
	}

	/**
	 * The override sends the resource id to the custom title TextView, not to the window's own
	 * title.
	 */
	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
	}

	public void setMessage(String ms) {
		message.setText(ms);
	}

	public void setTitle(String titleText) {
		title.setText(titleText);
	}

	public void setPositiveText(String s){
		positiveViewText.setText(s);
	}
	
	public void setNegativeText(String s){
		negativeViewText.setText(s);
	}
	
	/**
	 * The listener is set on the whole LinearLayout, so a tap anywhere in that area reaches it.
	 * Setting a new listener replaces the previous one.
	 */
	public void setOnPositiveListener(View.OnClickListener mOnPositiveListener) {
		positiveView.setOnClickListener(mOnPositiveListener);
	}

	public void setOnNegativeListener(View.OnClickListener mOnNegativeListener) {
		negativeView.setOnClickListener(mOnNegativeListener);
	}
}
