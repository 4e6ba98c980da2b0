/*
 * Main screen: hosts four fragments in a FragmentTabHost and switches them from four custom
 * bottom-bar LinearLayouts that also draw the selected style. hasLogin gates tabs 1–3: when it is
 * false, onTabChanged sends the host back to tab 0. A broadcast receiver shows the unread dots for
 * the talk and message tabs. The first launch shows a guide before the version check. Activity
 * results are forwarded to the FragmentCenter fragment, and pressing back twice within two seconds
 * exits.
 */
package ralvero.app.lsxj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.db.LoginBean;
import com.quarevex.FragmentCenter;
import com.quarevex.FragmentIndex;
import com.quarevex.FragmentMessage;
import com.quarevex.FragmentTalk;
import com.listener.OnActivityResultListener;
import com.util.ChatUtil;
import com.util.CommonUtil;
import com.util.MyApplication;
import com.util.Preferences;
import com.util.UpdateAppUtil;
import com.view.GuideView;

public class IndexActivity extends FragmentActivity implements OnClickListener {
	private LinearLayout lsxjLl, talkLl, messageLl, centerLl;
	private ImageView talkTip, messageTip, takePhotoIv;
	private LoginBean user;
	private FragmentTabHost mTabHost = null;
	// 定义数组来存放Fragment界面
	private Class<?> fragmentArray[] = { FragmentIndex.class,
			FragmentTalk.class, FragmentMessage.class, FragmentCenter.class };
	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.main_tab_index,
			R.drawable.main_tab_talk, R.drawable.main_tab_message,
			R.drawable.main_tab_center };
	// Tab选项卡的文字
	private String mTextviewArray[] = { "首页", "蕾丝小蜜", "询盘信息", "用户中心" };
	/**
	 * Used as the tab ids, which onTabChanged compares to tell which tab became current.
	 */
	private String FragmentTag[] = { "fragment_index", "fragment_talk",
			"fragment_message", "fragment_center" };
	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	long exitTime = 0;
	/**
	 * Same order as fragmentArray, mImageViewArray and mTextviewArray, so index i describes one
	 * tab in every array.
	 */
	private int mLinArray[] = { R.id.lsxjLl, R.id.talkLl, R.id.messageLl,
			R.id.centerLl };
	RelativeLayout head;
	TextView title;
	/**
	 * Refreshed in onCreate and onRestart, and read whenever a tab changes.
	 */
	boolean hasLogin = false;
	Resources resources;
	LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		initHead(R.string.app_name);
		((MyApplication) getApplication()).acts.add(this);
		// The receiver touches talkTip and messageTip, which initView assigns later in this
		// method; it is unregistered in onDestroy.
		registerReceiver(indexReciver, myFilter());
		user = LoginBean.getInstance(this);
		layoutInflater = LayoutInflater.from(this);
		initView();
		initTabHost();
		hasLogin = CommonUtil.checkLogin(this);
		if (hasLogin) {
			// Chat is started only for a logged-in user.
			ChatUtil.init(this); // 初始化即时聊天服务
		}
		final Preferences preferences = Preferences
				.getInstance(getApplicationContext());
		// On the first launch the guide runs, and its last() callback stores the flag and then
		// checks for updates; on later launches the check runs at once.
		if (!preferences.getBool("index_first")) { // 引导页
			new GuideView(this, getWindowManager()) {
				@Override
				public void last() {
					preferences.saveBool("index_first", true);
					new UpdateAppUtil(IndexActivity.this).checkVersion(false);
				}
			};
		} else {
			new UpdateAppUtil(this).checkVersion(false);
		}
	}

	@Override
	protected void onRestart() {
		// Checked again on return from another activity so that a login made there unlocks tabs
		// 1–3.
		hasLogin = CommonUtil.checkLogin(this);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MyApplication) getApplication()).acts.remove(this);
		if (indexReciver != null) {
			unregisterReceiver(indexReciver);
		}
	}

	private void initView() {
		lsxjLl = (LinearLayout) findViewById(R.id.lsxjLl);
		talkLl = (LinearLayout) findViewById(R.id.talkLl);
		messageLl = (LinearLayout) findViewById(R.id.messageLl);
		centerLl = (LinearLayout) findViewById(R.id.centerLl);
		takePhotoIv = (ImageView) findViewById(R.id.takePhotoIv);

		talkTip = (ImageView) findViewById(R.id.talkTip);
		messageTip = (ImageView) findViewById(R.id.messageTip);

		lsxjLl.setOnClickListener(this);
		talkLl.setOnClickListener(this);
		messageLl.setOnClickListener(this);
		centerLl.setOnClickListener(this);
		takePhotoIv.setOnClickListener(this);
		// The bar starts with home highlighted, matching the host's first tab.
		setTabStyle(lsxjLl);
		// The message dot reflects the stored user's note state; with no user its visibility stays
		// as the layout sets it.
		if (user != null) {
			if (user.hasNote()) {
				messageTip.setVisibility(View.VISIBLE);
			} else {
				messageTip.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 初始化组件
	 */
	private void initTabHost() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragments are swapped into the realTabContent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);
		int count = fragmentArray.length; // 初始化了4个Fragment
		for (int i = 0; i < count; i++) {
			// 用view来设置每个Tab样式
			TabSpec tabSpec = mTabHost.newTabSpec(FragmentTag[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Home uses its own header, so the shared head is hidden.
				if (FragmentTag[0].equals(tabId)) {
					head.setVisibility(View.GONE);
					title.setText(mTextviewArray[0]);
				} else if (FragmentTag[1].equals(tabId)) {
					// Without login the host returns to tab 0. That re-enters this listener with
					// tag 0, which hides the head, and the bar is restyled to home.
					if (!hasLogin) {
						mTabHost.setCurrentTab(0);
						setTabStyle(lsxjLl);
					} else {
						head.setVisibility(View.VISIBLE);
						title.setText(mTextviewArray[1]);
						// Opening the tab clears its unread dot.
						talkTip.setVisibility(View.INVISIBLE);
					}
				} else if (FragmentTag[2].equals(tabId)) {
					if (!hasLogin) {
						mTabHost.setCurrentTab(0);
						setTabStyle(lsxjLl);
					} else {
						head.setVisibility(View.VISIBLE);
						title.setText(mTextviewArray[2]);
						messageTip.setVisibility(View.INVISIBLE);
					}
				} else if (FragmentTag[3].equals(tabId)) {
					if (!hasLogin) {
						mTabHost.setCurrentTab(0);
						setTabStyle(lsxjLl);
					} else {
						head.setVisibility(View.VISIBLE);
						title.setText(mTextviewArray[3]);
					}
				}
			}
		});
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.index_tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centerLl:
			// Styles the bar before switching; if the tab is locked, onTabChanged restyles it back
			// to home.
			setTabStyle(v);
			mTabHost.setCurrentTab(3);
			break;
		case R.id.lsxjLl:
			setTabStyle(v);
			mTabHost.setCurrentTab(0);
			break;
		case R.id.talkLl:
			setTabStyle(v);
			mTabHost.setCurrentTab(1);
			break;
		case R.id.messageLl:
			setTabStyle(v);
			mTabHost.setCurrentTab(2);
			break;
		case R.id.takePhotoIv:
			CommonUtil.startActivity(this, TakePhotoActivity.class, null, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 通过传入的View 设置按键的样式，以及更换上面的图片,使TextView变色
	 */
	public void setTabStyle(View v) {
		ImageView imageView;
		// Resets all four items to their normal icon and grey text. Each item's child 0 must be a
		// LinearLayout whose child 1 is the icon, and its child 1 must be the label.
		for (int i = 0; i < mLinArray.length; i++) {
			LinearLayout ll = (LinearLayout) findViewById(mLinArray[i]);
			LinearLayout ll2 = (LinearLayout) ll.getChildAt(0);
			imageView = (ImageView) ll2.getChildAt(1);
			imageView.setImageResource(mImageViewArray[i]);
			TextView textView = (TextView) ll.getChildAt(1);
			textView.setText(mTextviewArray[i]);
			textView.setTextColor(getResources().getColor(R.color.grey));
		}
		// Reads the clicked item through the same child layout, then gives it the selected icon
		// for its id and the theme text color.
		LinearLayout Lin = (LinearLayout) ((ViewGroup) v).getChildAt(0);
		imageView = (ImageView) Lin.getChildAt(1);

		switch (v.getId()) {
		case R.id.centerLl:
			imageView.setImageResource(R.drawable.ico_yhzx_sel);
			break;
		case R.id.lsxjLl:
			imageView.setImageResource(R.drawable.ico_home_sel);
			break;
		case R.id.talkLl:
			imageView.setImageResource(R.drawable.ico_zxkf_sel);
			break;
		case R.id.messageLl:
			imageView.setImageResource(R.drawable.ico_xpxx_sel);
			break;
		default:
			break;
		}
		TextView textView = (TextView) ((ViewGroup) v).getChildAt(1);
		textView.setTextColor(getResources().getColor(R.color.theme_color));
	}

	public void initHead(int centerTV) {
		head = (RelativeLayout) findViewById(R.id.head);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(centerTV));
		// Hidden at start because the first tab is home.
		head.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a first press at 10000 ms shows the toast. A second press at 11500 ms
			// is 1500 ms later, within 2000, so the app exits; a press at 12500 ms would show the
			// toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出蕾丝小姐",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				CommonUtil.exit(this);
				finish();
			}
			// Back is always consumed here, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a FragmentCenter receives results; if none has attached yet, results are dropped.
		if (listener != null) {
			listener.activityResult(requestCode, resultCode, data);
		}
	}

	private OnActivityResultListener listener;

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof FragmentCenter) {
			// Cast into the result listener, so FragmentCenter must implement
			// OnActivityResultListener.
			listener = (OnActivityResultListener) fragment;
		}
	}

	private IndexBroast indexReciver = new IndexBroast();

	/**
	 * Only the two actions that IndexBroast handles are registered.
	 */
	public IntentFilter myFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("talk_action");
		intentFilter.addAction("message_action");
		return intentFilter;
	}

	class IndexBroast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// talk_action shows the talk dot and message_action the message dot; each dot is
			// cleared when its tab is opened.
			if (intent.getAction().equals("talk_action")) {
				talkTip.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals("message_action")) {
				messageTip.setVisibility(View.VISIBLE);
			}
		}
	}
}
