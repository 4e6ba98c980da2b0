// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会话界面：消息列表（"名字: 内容"），输入框和发送按钮
 */
public class ConversationFragment extends Fragment {

	private static final List<ConversationFragment> open = new ArrayList<ConversationFragment>();
	private static final Pattern LINK = Pattern.compile("https?://\\S+");

	private Uri uri;
	private Conversation.ConversationType type;
	private String targetId;
	private final List<Message> shown = new ArrayList<Message>();
	private ArrayAdapter<String> adapter;

	public void setUri(Uri uri) {
		this.uri = uri;
		type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		targetId = uri.getQueryParameter("targetId");
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message message = shown.get(position);
				Matcher m = LINK.matcher(text(message));
				if (m.find() && RongIM.conversationBehaviorListener != null) {
					RongIM.conversationBehaviorListener.onMessageLinkClick(getActivity(), m.group());
				}
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = input.getText().toString();
				if (s.trim().length() > 0 && type != null) {
					input.setText("");
					RongIM.getInstance().getRongIMClient().sendMessage(type, targetId, TextMessage.obtain(s), null, null, null, null);
				}
			}
		});
		bar.addView(send);
		root.addView(bar);
		if (uri == null && getActivity().getIntent().getData() != null) {
			setUri(getActivity().getIntent().getData());
		}
		open.add(this);
		refresh();
		return root;
	}

	@Override
	public void onDestroyView() {
		open.remove(this);
		adapter = null;
		super.onDestroyView();
	}

	/** 发送后刷新打开着的会话界面 */
	public static void refreshOpen() {
		for (ConversationFragment f : new ArrayList<ConversationFragment>(open)) {
			f.refresh();
		}
	}

	private void refresh() {
		if (adapter == null || type == null) {
			return;
		}
		shown.clear();
		shown.addAll(RongIMClient.messages(type, targetId));
		adapter.clear();
		for (Message message : shown) {
			adapter.add(name(message) + ": " + text(message));
		}
	}

	private static String text(Message message) {
		String s = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : null;
		return s == null ? "" : s;
	}

	/** 名字：消息带的用户信息，否则 UserInfoProvider，否则用户 id */
	private static String name(Message message) {
		UserInfo info = message.getContent() == null ? null : message.getContent().getUserInfo();
		if (info == null && RongIM.userInfoProvider != null && message.getSenderUserId() != null) {
			info = RongIM.userInfoProvider.getUserInfo(message.getSenderUserId());
		}
		return info != null && info.getName() != null ? info.getName() : message.getSenderUserId();
	}
}
