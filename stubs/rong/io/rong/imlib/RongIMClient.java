// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

	private static final RongIMClient instance = new RongIMClient();
	/** 各会话的消息（没有 IM 服务器，只存在本进程内） */
	private static final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
	private static int lastId = 0;

	public static RongIMClient getInstance() {
		return instance;
	}

	/** 该会话已存的消息 */
	public static synchronized List<Message> messages(Conversation.ConversationType type, String targetId) {
		String key = type.getName() + "/" + targetId;
		List<Message> list = conversations.get(key);
		if (list == null) {
			list = new ArrayList<Message>();
			conversations.put(key, list);
		}
		return list;
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
		Message message = new Message(RongIM.userId, content);
		if (RongIM.sendMessageListener != null) {
			message = RongIM.sendMessageListener.onSend(message);
		}
		int id;
		synchronized (RongIMClient.class) {
			messages(type, targetId).add(message);
			id = ++lastId;
		}
		ConversationFragment.refreshOpen();
		if (resultCallback != null) {
			resultCallback.onSuccess(message);
		}
		if (callback != null) {
			callback.onSuccess(id);
		}
		if (RongIM.sendMessageListener != null) {
			RongIM.sendMessageListener.onSent(message, null);
		}
	}

	public enum ErrorCode {
		UNKNOWN
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode e);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}
}
