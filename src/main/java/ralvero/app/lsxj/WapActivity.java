/*
 * Shows a web page in a WebView and lets that page call back into the app through a JavaScript
 * object named "app". The page address is built from the intent's ftype and fid extras plus the
 * current user's id. onCreate reads the screen width and the login, initHtml builds the query
 * string and loads the page, and initListener wires the header buttons. The header's right button
 * can open an edit screen with request code 1 or send a delete request, and onActivityResult
 * reloads the page after an edit or rebuilds it after a login with request code 0. Each bridge
 * method posts its work through mHandler. chat, product and the delete item all pick the user id
 * the same way: cid, unless cid equals "0", in which case fid is used.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.db.LoginBean;
import com.db.ProductActionBean;
import com.db.UserBean;
import com.db.UserInfoDB;
import com.listener.OnSubmitListener;
import com.rentarex.ProductEditRequest;
import com.util.ChatUtil;
import com.util.CommonUtil;
import com.util.ImageViewPagerAdapter;
import com.util.MyApplication;
import com.util.PublicMethod;
import com.util.WebViewTool;
import com.view.ActionSheetDialog;
import com.zoom.PhotoView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class WapActivity extends MyActivity implements View.OnClickListener {

	private WebView webview;
	private Handler mHandler = new Handler();
	/**
	 * Holds the "ftype" extra; chat compares it with "product" to decide whether to send the page
	 * link into the conversation.
	 */
	private String task;
	
	private LoginBean user;
	private PopupWindow imageWindow;
	private int width;
	
	private String fid;
	private LinearLayout loadRelative;
    private TextView loadprogress;
    /**
     * Query string appended to INFO_HTML; chat also sends INFO_HTML plus this value as the chat
     * message text.
     */
    private String param = "";
    /**
     * The starting value of 50 is replaced in onCreate; width and height are passed as the maximum
     * bounds when showImg loads pictures.
     */
    private int height = 50;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wap);
		instantiateView(this);
		width = PublicMethod.getPhoneWidth(this);
		// Height equals width, so images are requested with square bounds; a 720-pixel-wide screen
		// gives 720 by 720.
		height = width/1;
		user = LoginBean.getInstance(this);
		
		initHtml();
		initListener();
	}
	
	public void initHtml(){
		Intent intent=getIntent();
		// Resetting to "?" on every call keeps a second call from onActivityResult from appending
		// the parameters twice.
		param = "?";
		if(intent!=null){
			task = intent.getStringExtra("ftype");
			fid = intent.getStringExtra("fid");
			int title = intent.getIntExtra("title",R.string.app_name);
			if(task!=null && fid!=null)
				param += "ftype="+task+"&fid="+fid+"&fuserid="+(user==null?"0":user.getCid().equals("0")?user.getFid():user.getCid());
			if("company".equals(intent.getStringExtra("from")))
				initHead(this,title,true,true,0,R.string.edit);	
			else
				initHead(this,title,true,false,0,0);
		}
		webview = WebViewTool.initWebview(this, R.id.jrtt_webview, com.rentarex.RequestContants.INFO_HTML+param, loadRelative, loadprogress);
		// WebView runs bridge calls off the main thread, which is why every AndroidLoad method
		// posts to mHandler before touching views or starting activities.
		webview.addJavascriptInterface(new AndroidLoad(), "app");
	}
	
	public void initListener(){
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.left_action:
			finish();
			break;
		case R.id.right_action:
			ActionSheetDialog action = new ActionSheetDialog(this).builder();
			action.addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("fid",fid);
					// Request code 1 is the case in onActivityResult that reloads the page once
					// the edit screen returns data.
					CommonUtil.startActivityForResult(WapActivity.this, ProductEditActivity.class, map, 1);
				}
			});
			action.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					final ProductActionBean bean = new ProductActionBean();
					bean.setFid(fid);
					// Uses the same cid-or-fid rule as initHtml, but here user is dereferenced
					// without a null check.
					bean.setFuserid(user.getCid().equals("0")?user.getFid():user.getCid());
					bean.setType("3");
					ProductEditRequest.getInstance().save(WapActivity.this,bean ,new OnSubmitListener(){
						@Override
						public void onSuccess(Object response) {
							CommonUtil.showToastShort(getApplicationContext(), "删除成功");
							// The toast is shown first and the result is then handed back through
							// CommonUtil.setResult; onError does nothing.
							CommonUtil.setResult(WapActivity.this, null);
						}
						@Override
						public void onError() {
						}
					});
				}
			});
			action.show();
			break;
		
		}
	}
	
	/** 负责所有Activity的请求回应 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data!=null) {
				// 从登录页面返回 先连接融云 然后连接web
				user = LoginBean.getInstance(this);
				// Chat is initialised for the new login before initHtml rebuilds param, so the
				// reloaded page carries the new user id.
				ChatUtil.init(this);
				initHtml();
			}
			break;
		case 1:
			if (data!=null) {
				// reload keeps the current URL, so the page's query string stays the same; only
				// the server content is refreshed.
				webview.reload();
			}
			break;
		}
	}

	/**
	 * 网页调用本地方法的接口
	 */
	public class AndroidLoad {

		@JavascriptInterface
		public void chat(final String faccount, final String fname) {
			// mHandler is created during field initialisation on the main thread, so the posted
			// work runs there.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(user==null)
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("from", "wap");
						// The "from" value of "wap" goes to the login screen, and request code 0
						// brings control back to onActivityResult, which rebuilds the page.
						CommonUtil.startActivityForResult(WapActivity.this, LoginActivity.class, map, 0);
					}			
					else{
						// Stores the contact's name and account locally before the private chat
						// opens.
						UserInfoDB.getInstance(getApplicationContext()).save(new UserBean(fname,faccount, ""));
						RongIM.getInstance().startPrivateChat(WapActivity.this, faccount, fname);
						if("product".equals(task)){
							// After a 1.5-second delay, the page link is sent as a private text
							// message to the same account; neither send callback acts on the
							// outcome.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									TextMessage content = TextMessage.obtain(com.rentarex.RequestContants.INFO_HTML+param);
									RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, faccount, content, null,null, new RongIMClient.SendMessageCallback() {
	
		                            @Override
		                            public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
		                                
		                            }
		
		                            @Override
		                            public void onSuccess(Integer arg0) {
		                               
		                            }
	                        }, null);
								}
							}, 1500);
						}
					}
				}
			});
		}
		
		@JavascriptInterface
		public void product(final String fid) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("fid",fid);
					if(user==null){
						CommonUtil.startActivity(WapActivity.this, ProductListActivity.class, map, false);
					}else{
						String fuserid = user.getCid().equals("0")?user.getFid():user.getCid();
						// If the page's fid matches the user's own id, the company product list
						// opens; otherwise the general product list opens.
						if(fid.equals(fuserid)){
							CommonUtil.startActivity(WapActivity.this, CompanyProductListActivity.class, map, false);
						}else{
							CommonUtil.startActivity(WapActivity.this, ProductListActivity.class, map, false);
						}
					}
				}
			});
		}
		
		@JavascriptInterface
		public void toast(final String str) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtil.showToastShort(getApplicationContext(), str);
				}
			});
		}

		@JavascriptInterface
		public void tel(final String tel) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent=new Intent();  
					intent.setAction(Intent.ACTION_DIAL);  
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call.
					intent.setData(Uri.fromParts("tel", tel, null));  
					startActivity(intent);  
				}
			});
		}
		
		
		@SuppressWarnings("deprecation")
		@JavascriptInterface
		public void copy() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				    // The current WebView URL, including the query string, is what goes onto the
				    // clipboard.
				    clip.setText(webview.getUrl());  
					CommonUtil.showToastShort(getApplicationContext(), "链接已成功复制到粘贴板");
				}
			});
		}

		@JavascriptInterface
		public void showImg(final int index,final String fimg) {
			if (!TextUtils.isEmpty(fimg)) {
				// Expects a trailing separator: the last character is dropped before splitting on
				// commas, so "a.jpg,b.jpg," becomes ["a.jpg", "b.jpg"].
				final String[] imgs = fimg.substring(0,fimg.length()-1).split(",");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							View contentView = getLayoutInflater().inflate(R.layout.show_big_pic, null);
							contentView.getBackground().setAlpha(255);// 透明度
							ViewPager viewPager = (ViewPager)contentView.findViewById(R.id.imageViewpager);		
							List<View> lists = new ArrayList<View>();
							for (int i = 0; i < imgs.length; i++) {
								View views = getLayoutInflater().inflate(R.layout.image_viewpager, null);
								PhotoView imageView = (PhotoView)views.findViewById(R.id.image_item);
								TextView pageNum = (TextView)views.findViewById(R.id.pageNum);
								// Page labels count from 1, e.g. "2 / 5" for the second of five
								// pictures.
								pageNum.setText((i+1)+" / "+imgs.length);
								lists.add(views);
								String url = imgs[i];
								if(url.contains("http://")){
									ImageLoader imageLoader = ((MyApplication)getApplication()).getImageLoader();
						    		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,R.drawable.no_bu, R.drawable.no_bu);
						    		imageLoader.get(url, listener,width, height);
								}
							}
							viewPager.setAdapter(new ImageViewPagerAdapter(lists));
							// index is the zero-based position of the picture to show first.
							viewPager.setCurrentItem(index);
							imageWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							imageWindow.setFocusable(true);// 可触发事件
							imageWindow.setWindowLayoutMode(
									WindowManager.LayoutParams.MATCH_PARENT,
									WindowManager.LayoutParams.MATCH_PARENT);
							// A background drawable lets a focusable PopupWindow be dismissed by
							// the back key or an outside touch on older platforms.
							imageWindow.setBackgroundDrawable(new BitmapDrawable());// 设置popupwindow背景为空
							imageWindow.showAtLocation((View) findViewById(R.id.wap_activity),
									Gravity.BOTTOM, 0, 0);
						} catch (Exception e) {
							// Any failure while building the viewer is logged, and no popup is
							// shown.
							Log.e(getClass().toString(), e.getMessage(), e);
						}
					}
				});
			}
		}
	}
}
