// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, APP_PUBLIC_SERVICE;

		/** 小写名，即会话 uri 的最后一段 */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}
}
