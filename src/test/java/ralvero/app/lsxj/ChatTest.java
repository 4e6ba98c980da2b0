package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.db.LoginBean;
import com.db.UserDB;
import com.db.UserInfoDB;
import com.rentarex.RequestContants;
import com.util.Constant;
import com.util.Preferences;
import com.view.PasswordEditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/** Chat and the online service, against the stub server and the IM kit stand-in. */
public class ChatTest extends AppTestBase {

	/** The seed users go back offline (task 07), as the seed has them. */
	@After
	public void offline() {
		for (String fid : new String[] { "1", "2" })
			post("07", "{\"fid\":\"" + fid + "\",\"fstate\":\"0\"}");
	}

	@Test
	public void homeStartsChatServiceAndPageChatsSendWithOwnName() {
		login("13800000001", "123456");
		IndexActivity index = start(IndexActivity.class);
		// The stub server's token for this user is its IM id after a fixed prefix; waiting on it
		// means the home screen's token request is done.
		waitUntil(() -> "rong-token:lsxj_1".equals(Preferences.getInstance(index).getString(Constant.RONG_TOKEN)));
		CompanyActivity others = start(CompanyActivity.class, new Intent().putExtra("content", "苏州蕾丝坊"));
		// Another screen shows the company as online once its owner has logged in and started the
		// home screen.
		waitUntil(() -> texts(others).contains("在线"));

		click(index, R.id.centerLl);
		// Idles so the switch to the centre tab takes effect before its service entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(index, R.id.kfRl);
		ChatActivity service = openChat(index);
		assertEquals("在线客服", texts(service.findViewById(R.id.head)).trim());
		send(service, "有蕾丝花边吗");
		assertTrue(texts(service).contains("苏州蕾丝坊织造有限公司: 有蕾丝花边吗"));
		List<Message> sent = RongIMClient.messages(Conversation.ConversationType.APP_PUBLIC_SERVICE, Constant.RONGID);
		// The last sent message carries the sender's portrait, made from the image host plus the
		// company's picture path.
		assertEquals(RequestContants.IMG_SHOW_URL + "/upload/c1.png",
				sent.get(sent.size() - 1).getContent().getUserInfo().getPortraitUri().toString());
		click(index, R.id.talkLl);
		waitUntil(() -> texts(index).contains("苏州蕾丝坊织造有限公司: 有蕾丝花边吗"));

		WapActivity page = start(WapActivity.class, new Intent().putExtra("ftype", "product").putExtra("fid", "1"));
		// The page's chat call names the partner. That name is stored as the partner's company and
		// shown as the chat title.
		bridge(page).chat("lsxj_2", "王先生");
		ChatActivity chat = openChat(page);
		assertEquals("王先生", UserInfoDB.getInstance(page).get("lsxj_2").getFcompany());
		assertEquals("王先生", texts(chat.findViewById(R.id.head)).trim());
		// After 1.5 s of looper time the chat has sent the page's link as a message under the
		// user's company name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		String link = RequestContants.INFO_HTML + "?ftype=product&fid=1&fuserid=1";
		assertTrue(texts(chat).contains("苏州蕾丝坊织造有限公司: " + link));
		ListView list = find(chat.getWindow().getDecorView(), ListView.class);
		// Tapping the last row, the link message, opens it in ChatWapActivity.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		ChatWapActivity linked = next(chat, ChatWapActivity.class);
		assertEquals(link, shadowOf((WebView) linked.findViewById(R.id.jrtt_webview)).getLastLoadedUrl());

		TextMessage incoming = TextMessage.obtain("您好");
		incoming.setUserInfo(new UserInfo("lsxj_9", "李经理", Uri.parse("")));
		// An incoming message's sender name is stored too, so a later chat with lsxj_9 has a
		// title.
		RongIM.receiveMessageListener.onReceived(new Message("lsxj_9", incoming), 0);
		assertEquals("李经理", UserInfoDB.getInstance(chat).get("lsxj_9").getFcompany());
		click(chat, R.id.left_action);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void refusedTokenIsToldAndOnlineServiceAsksAgain() {
		login("13800000002", "123456");
		LoginBean user = UserDB.getInstance(RuntimeEnvironment.getApplication()).get();
		// An IM id the stub server refuses, saved so the home screen asks for a token for it.
		user.setFrong("lsxj_unknown");
		UserDB.getInstance(RuntimeEnvironment.getApplication()).save(user);
		IndexActivity index = start(IndexActivity.class);
		String refused = "获取融云token失败，聊天功能无法使用";
		waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		click(index, R.id.centerLl);
		shadowOf(Looper.getMainLooper()).idle();
		click(index, R.id.kfRl);
		// With no token, tapping the service entry says so and asks again at once. That second
		// request is refused the same way, and nothing is stored.
		assertEquals("token为空，正在重新请求，请稍后再试！", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Preferences.getInstance(index).getString(Constant.RONG_TOKEN));
	}

	@Test
	public void expiredTokenIsDroppedAndTheNextStartFetchesAnother() {
		login("13800000002", "123456");
		// A stored token that the IM connection rejects.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).saveString(Constant.RONG_TOKEN, "expired-token");
		IndexActivity index = start(IndexActivity.class);
		// The rejected token is wiped, and the next home screen start fetches a fresh one.
		waitUntil(() -> "".equals(Preferences.getInstance(index).getString(Constant.RONG_TOKEN)));
		start(IndexActivity.class);
		waitUntil(() -> "rong-token:lsxj_2".equals(Preferences.getInstance(index).getString(Constant.RONG_TOKEN)));
	}

	@Test
	public void chatFromPageWhenLoggedOutLogsInFirst() {
		WapActivity page = start(WapActivity.class, new Intent().putExtra("ftype", "product").putExtra("fid", "1"));
		bridge(page).chat("lsxj_1", "苏州蕾丝坊织造有限公司");
		shadowOf(Looper.getMainLooper()).idle();
		// When logged out, the page's chat call opens the login screen marked as coming from a
		// page.
		Intent asked = shadowOf(page).getNextStartedActivity();
		assertEquals("wap", asked.getStringExtra("from"));
		LoginActivity login = start(LoginActivity.class, asked);
		type(login, R.id.faccount, "13800000002");
		((PasswordEditText) login.findViewById(R.id.fpasswd)).getEditText().setText("123456");
		click(login, R.id.loginBt);
		waitUntil(login::isFinishing);
		// The login result goes back to the page, which then fetches this user's token. Only after
		// that does a second chat call open the conversation.
		shadowOf(page).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitUntil(() -> "rong-token:lsxj_2".equals(Preferences.getInstance(page).getString(Constant.RONG_TOKEN)));
		bridge(page).chat("lsxj_1", "苏州蕾丝坊织造有限公司");
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR")); // a phone set to Turkish
		ChatActivity chat;
		try {
			chat = openChat(page);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("苏州蕾丝坊织造有限公司", texts(chat.findViewById(R.id.head)).trim());
		// This user has no company: the text goes under the IM id.
		send(chat, "你好");
		assertTrue(texts(chat).contains("lsxj_2: 你好"));
	}

	private static void send(ChatActivity chat, String text) {
		// The first text field and the first button in the window, in depth-first order.
		find(chat.getWindow().getDecorView(), EditText.class).setText(text);
		tap(find(chat.getWindow().getDecorView(), Button.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's `app` bridge, called as the page's links call it. */
	private static WapActivity.AndroidLoad bridge(WapActivity page) {
		return (WapActivity.AndroidLoad) shadowOf((WebView) page.findViewById(R.id.jrtt_webview)).getJavascriptInterface("app");
	}

	/** The conversation the IM kit started, routed by the manifest to ChatActivity. */
	private static ChatActivity openChat(Activity from) {
		Intent intent = awaitStarted(from);
		// Checks that the IM kit's intent resolves through the manifest to ChatActivity before
		// starting that activity with it.
		assertEquals(ChatActivity.class.getName(), from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return start(ChatActivity.class, intent);
	}

	private static String texts(Activity act) {
		return texts(act.getWindow().getDecorView());
	}

	private static String texts(View v) {
		return Launcher.texts(v);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search: a view is checked before its children, and the first match found is
		// returned, or null when there is none.
		if (cls.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}
}
