// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.imlib.model;

public class Message {

	private String senderUserId;
	private MessageContent content;

	public Message(String senderUserId, MessageContent content) {
		this.senderUserId = senderUserId;
		this.content = content;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}
}
