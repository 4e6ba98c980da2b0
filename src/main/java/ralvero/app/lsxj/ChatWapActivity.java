/*
 * Shows a web page in a WebView, taking the URL and a title resource id from the intent. Only when
 * the URL starts with INFO_HTML is an AndroidLoad object exposed to the page's JavaScript as app.
 * The WebView calls each AndroidLoad method off the main thread, so each one posts its work to
 * mHandler, created on the main thread with the activity, before touching views, the clipboard or
 * other activities. Through it the page can start a chat that is sent this page's URL, open a
 * product list, show a toast, place a call, copy the current URL or browse images in a full-screen
 * pager.
 */
package ralvero.app.lsxj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.db.UserBean;
import com.db.UserInfoDB;
import com.util.CommonUtil;
import com.util.ImageViewPagerAdapter;
import com.util.MyApplication;
import com.util.WebViewTool;
import com.zoom.PhotoView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网页详情
 * 
 */
@SuppressLint("JavascriptInterface")
public class ChatWapActivity extends MyActivity implements View.OnClickListener {

	WebView webview;
	/**
	 * Created with the activity on the main thread; the JavaScript bridge posts through it to
	 * reach the UI thread.
	 */
	Handler mHandler = new Handler();
	String url = "";
	private PopupWindow imageWindow;
	private int width, height;
	LinearLayout loadRelative;
	TextView loadprogress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wap);
		instantiateView(this);
		initHtml();
		initListener();
	}

	public void initHtml() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			// title is a string resource id; R.string.productinfo is used when the extra is
			// missing.
			int title = intent.getIntExtra("title", R.string.productinfo);
			initHead(this, title, true, false, 0, 0);
		}
		// url stays "" when there is no intent and becomes null when the extra is missing, which
		// is why the check below tests for null.
		webview = WebViewTool.initWebview(this, R.id.jrtt_webview, url, loadRelative, loadprogress);
		// 聊天里的链接可指向任何网页，只有本站的详情页才能调用app
		if (url != null && url.startsWith(com.rentarex.RequestContants.INFO_HTML))
			webview.addJavascriptInterface(new AndroidLoad(), "app");
	}

	public void initListener() {
		left_action.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_action:
			finish();
			break;
		default:
			break;
		}
	}

	public class AndroidLoad {
		@JavascriptInterface
		public void chat(final String faccount, final String fname) {
			mHandler.post(new Runnable() {
				public void run() {
					UserInfoDB.getInstance(getApplicationContext()).save(new UserBean(fname, faccount, ""));
					RongIM.getInstance().startPrivateChat(ChatWapActivity.this, faccount, fname);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// url here is the activity field, the address this activity was opened
							// with, not webview.getUrl().
							TextMessage content = TextMessage.obtain(url);

							RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, faccount, content, null, null, new RongIMClient.SendMessageCallback() {
								@Override
								public void onSuccess(Integer integer) {
								}

								@Override
								public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
								}
							}, null);
						}
					}, 1500);
				}

			});
		}

		@JavascriptInterface
		public void product(final String fid) {
			mHandler.post(new Runnable() {
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("fid", fid);
					CommonUtil.startActivity(ChatWapActivity.this, ProductListActivity.class, map, false);
				}

			});
		}

		@JavascriptInterface
		public void toast(final String str) {
			mHandler.post(new Runnable() {
				public void run() {
					CommonUtil.showToastShort(getApplicationContext(), str);
				}
			});
		}

		@JavascriptInterface
		public void tel(final String tel) {
			mHandler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + tel));
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void copy() {
			/** 复制到粘贴板 **/
			mHandler.post(new Runnable() {
				public void run() {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the WebView's current URL, which can differ from the url field after
					// navigation inside the page.
					clip.setText(webview.getUrl());
					CommonUtil.showToastShort(getApplicationContext(), "链接已成功复制到粘贴板");
				}
			});

		}

		/**
		 * @Title: showImg
		 * @Description: 点击浏览大图
		 * @return void
		 */
		@JavascriptInterface
		public void showImg(final int index, final String fimg) {
			if (TextUtils.isEmpty(fimg))
				return;
			// fimg is a comma list that ends in a separator, which is cut off first, e.g.
			// "a.jpg,b.jpg," gives [a.jpg, b.jpg]. This split runs on the caller's thread, before
			// the work is posted.
			final String[] imgs = fimg.substring(0, fimg.length() - 1).split(",");
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						View popView = getLayoutInflater().inflate(R.layout.show_big_pic, null);
						popView.getBackground().setAlpha(255);
						ViewPager viewPager = (ViewPager) popView.findViewById(R.id.imageViewpager);

						List<View> lists = new ArrayList<View>();
						View lookImage;
						for (int i = 0; i < imgs.length; i++) {
							lookImage = getLayoutInflater().inflate(R.layout.image_viewpager, null);
							PhotoView imgPv = (PhotoView) lookImage.findViewById(R.id.image_item);
							TextView page = (TextView) lookImage.findViewById(R.id.pageNum);
							// Each page shows its position, e.g. 2 / 5.
							page.setText((i + 1) + " / " + imgs.length);
							lists.add(lookImage);
							String url = imgs[i];
							if (url.contains("http://")) {
								ImageLoader loader = ((MyApplication) getApplication()).getImageLoader();
								ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgPv, R.drawable.no_bu, R.drawable.no_bu);
								loader.get(url, listener, width, height);
							}
						}
						viewPager.setAdapter(new ImageViewPagerAdapter(lists));
						// index picks the image shown first; it is not checked against the list
						// size here.
						viewPager.setCurrentItem(index);

						// The popup fills the screen, is focusable, gets a background drawable and
						// is anchored at the bottom of the wap_activity view; any failure while
						// building it is only logged.
						imageWindow = new PopupWindow(popView, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
						imageWindow.setFocusable(true);
						imageWindow.setWindowLayoutMode(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
						imageWindow.setBackgroundDrawable(new BitmapDrawable());
						imageWindow.showAtLocation((View) findViewById(R.id.wap_activity), Gravity.BOTTOM, 0, 0);
					} catch (Exception ex) {
						Log.e(getClass().toString(), ex.getMessage(), ex);
					}
				}
			});
		}

	}
}
