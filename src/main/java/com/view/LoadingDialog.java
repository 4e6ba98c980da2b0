/*
 * Builds a loading dialog from one inflated layout that holds an image, a message text and a
 * progress bar, and caches the three views for the setters. The progress bar is made visible when
 * the dialog is created. setAnimain only swaps the image resource; nothing in this class starts a
 * frame animation on that image.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralvero.app.lsxj.R;

public class LoadingDialog extends Dialog {

    /**
     * The field is public, so callers can change the text directly as well as through setMessage.
     */
    public TextView progressTv;
    ProgressBar proB;
    ImageView loadingIm;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(
                R.layout.loading_progress, null);
        // Both dimensions wrap the content, unlike the fixed 240-pixel width of the other dialogs
        // here.
        LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(ly);
        loadingIm = (ImageView) mView.findViewById(R.id.loadingIm);
        progressTv = (TextView) mView.findViewById(R.id.progressTv);
        proB = (ProgressBar) mView.findViewById(R.id.proB);
        proB.setVisibility(View.VISIBLE);
        super.setContentView(mView);
    }

    public void setMessage(String msg) {
        progressTv.setText(msg);
    }

    public void setAnimain(int sid) {
        loadingIm.setImageResource(sid);
    }

}
