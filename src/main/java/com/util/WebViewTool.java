/*
 * Configures a WebView found in an activity, loads a URL, drives a loading panel from page
 * progress and returns the view.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewTool {

	/**
	 * 初始化网页：开启JavaScript，在本页打开链接，加载时在progress显示进度，完成后隐藏loading
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView initWebview(Activity act, int webviewId, String url, final LinearLayout loading, final TextView progress) {
		WebView webview = (WebView) act.findViewById(webviewId);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setText(newProgress + "%");
				loading.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		// Shown before loading so the panel appears ahead of the first progress callback; it hides
		// once progress reaches 100.
		loading.setVisibility(View.VISIBLE);
		webview.loadUrl(url);
		return webview;
	}
}
