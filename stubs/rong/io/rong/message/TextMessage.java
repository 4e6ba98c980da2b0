// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private String content;

	public static TextMessage obtain(String text) {
		TextMessage m = new TextMessage();
		m.content = text;
		return m;
	}

	public String getContent() {
		return content;
	}
}
