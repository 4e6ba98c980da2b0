package ralvero.app.lsxj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.LoginBean;
import com.db.UserBean;
import com.db.UserInfoDB;
import com.util.CommonUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Locale;

/**
 * 聊天界面
 */
@SuppressLint("DefaultLocale")
public class ChatActivity extends FragmentActivity implements View.OnClickListener, RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener {

	private String faccount = "";// 目标用户帐号
	private LinearLayout left_action;
	private Conversation.ConversationType mConversationType;// 会话类型
	private TextView title;
	private String fname = "";
	LoginBean user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		user = LoginBean.getInstance(this);
		Intent intent = getIntent();
		faccount = intent.getStringExtra("targetId");
		fname = intent.getStringExtra("title");
		
		if (faccount == null) {
			setContentView(R.layout.activity_chat);
			faccount = intent.getData().getQueryParameter("targetId");
			fname = intent.getData().getQueryParameter("title");
			loadData(intent);
		} else {
			// With extras, the same URI shape is stored as the intent data before the layout
			// holding the conversation fragment is inflated; loadData is not called on this path.
			intent.setData(Uri.parse("rong://" + getApplicationContext().getPackageName()).buildUpon()
					.appendPath("conversation").appendPath("private").appendQueryParameter("targetId", faccount)
					.appendQueryParameter("title", fname).build());
			
			setContentView(R.layout.activity_chat);
		}
		initHead(fname);
		initListener();
	}

	/**
	 * 加载会话页面 ConversationFragment
	 * 
	 * @param intent
	 */
	private void loadData(Intent intent) {
		faccount = intent.getData().getQueryParameter("targetId");
		// The last path segment names the conversation type, e.g. private becomes PRIVATE.
		// Locale.US keeps the upper-casing from changing letters under locales such as Turkish,
		// where valueOf would then throw.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
		loadListFragment(mConversationType, faccount);
	}

	/**
	 * 加载会话界面
	 * 
	 * @param mConversationType
	 * @param mTargetId
	 */
	private void loadListFragment(Conversation.ConversationType mConversationType, String mTargetId) {
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
		// The fragment URI is rebuilt from the type and the target id; its title query parameter
		// is also set to the target id.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId)
				.appendQueryParameter("title", mTargetId).build();
		fragment.setUri(uri);
	}
	/**
	 * @Title: initHead
	 * @Description: 初始化头部
	 * @return void
	 */
	public void initHead(String centerTV) {
		left_action = (LinearLayout) findViewById(R.id.left_action);
		left_action.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(centerTV);

	}

	private void initListener() {
		left_action.setOnClickListener(this);
		// The receive listener is set through a static method and the send listener on the RongIM
		// instance; both point at this activity.
		RongIM.setOnReceiveMessageListener(this);
		RongIM.getInstance().setSendMessageListener(this);
		
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
				return false;
			}
			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
				return false;
			}
			@Override
			public boolean onMessageLinkClick(Context context, String link) {
				// Links open inside the app in ChatWapActivity with the product info title, and
				// the method returns true, as does a long press on a message; portrait taps and
				// plain message taps return false.
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("url", link);
				map.put("title",R.string.productinfo);
				CommonUtil.startActivity(ChatActivity.this, ChatWapActivity.class, map, false);
				return true;
			}	
			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return true;
			}
			@Override
			public boolean onMessageClick(Context context, View view, Message message) {
				return false;
			}
		});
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

	@Override
	public boolean onReceived(Message message, int arg1) {
		UserInfo info = message.getContent().getUserInfo();
		if (info != null) {
			// Caches the sender locally: the display name falls back to the user id when absent,
			// and a missing portrait is stored as an empty string.
			UserInfoDB.getInstance(this).save(new UserBean(info.getName() == null ? info.getUserId() : info.getName(),info.getUserId(),info.getPortraitUri() == null ? "" : info.getPortraitUri().toString()));
		}
		return false;
	}
	@Override
	public Message onSend(Message message) {
		// Stamps the logged-in user onto each outgoing message. frong is the id and fcompany the
		// name, falling back to frong when null. The portrait is IMG_SHOW_URL followed by fimg, or
		// the base URL alone when fimg is null.
		message.getContent().setUserInfo(new UserInfo(user.getFrong(),
				          user.getFcompany() == null ? user.getFrong() : user.getFcompany(),
						  Uri.parse(com.rentarex.RequestContants.IMG_SHOW_URL + (user.getFimg() == null ? "" : user.getFimg()))));
		return message;
	}
	@Override
	public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
		return false;
	}

}
