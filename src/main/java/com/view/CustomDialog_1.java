/*
 * A one-button form of the custom dialog. The constructor inflates a layout with a title, a
 * message and a single positive text view, caches them, and wires the positive view to dismiss the
 * dialog by default.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralvero.app.lsxj.R;

public class CustomDialog_1 extends Dialog {

	private TextView title;
	private TextView message;
	private TextView positiveView;

	public CustomDialog_1(Context context) {
		super(context, R.style.CustomDialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_normal_layout_1, null);
		LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(240,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(ly);
		title = (TextView) mView.findViewById(R.id.title);
		message = (TextView) mView.findViewById(R.id.message);
		positiveView = (TextView) mView.findViewById(R.id.positiveview);
		// This default handler closes the dialog. setOnPositiveListener replaces it, so a caller's
		// listener must dismiss the dialog itself if it should close.
		positiveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		super.setContentView(mView);
	}

	public void setMessage(int messageId) {
		message.setText(messageId);
	}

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

	/**
	 * This makes the message text clickable on its own, separately from the positive button.
	 */
	public void setMessageListener(View.OnClickListener listener) {
		message.setOnClickListener(listener);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveView.setOnClickListener(listener);
	}
}
