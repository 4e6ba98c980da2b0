/*
 * A dialog showing a title, a horizontal progress bar and a progress text, all taken from one
 * layout inflated at construction. The bar and the text are public fields, so callers update
 * progress on them directly; only the title goes through setters.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralvero.app.lsxj.R;

public class ProgressDialog extends Dialog{
    private TextView title;
	public TextView progressTv;
	public ProgressBar progreBar;
	public ProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null);
		// A fixed width of 240 raw pixels, the same as CustomDialog; the height follows the
		// content.
		LinearLayout.LayoutParams ly=new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(ly);
		title = (TextView) mView.findViewById(R.id.title);
		progreBar=(ProgressBar)mView.findViewById(R.id.progress_horizontal);
		progressTv=(TextView)mView.findViewById(R.id.progressTv);
		super.setContentView(mView);
	}
	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
	}
	public void setTitle(String titleText) {
		title.setText(titleText);
	}
	
}
