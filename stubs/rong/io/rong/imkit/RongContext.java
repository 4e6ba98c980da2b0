// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.imkit;

public class RongContext {

	private static final RongContext instance = new RongContext();

	public static RongContext getInstance() {
		return instance;
	}
}
