// Stand-in for RongCloud's IM kit 2.x (融云): only what this app calls, kept in memory in the app's process.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

	public abstract static class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) {
		}
	}
}
