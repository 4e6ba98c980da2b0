/*
 * Helpers for the list-screen tests, built on AppTestBase. They read the window's text, wait for a
 * screen to start, pull a list to refresh, find and tap a row by the text in its data, and pick
 * from a pop-up list. They also add or delete products directly on the stub server.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Helpers for the list screens: what the user sees, pulls, taps, and rows made on the server. */
public abstract class BrowseTestBase extends AppTestBase {

	static String shown(Activity act) {
		return Launcher.texts(act.getWindow().getDecorView());
	}

	static void waitShown(Activity act, String text) {
		waitUntil(() -> shown(act).contains(text));
	}

	/** The next screen the activity started, checked to be of that class. */
	static Intent started(Activity from, Class<?> cls) {
		Intent intent = awaitStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A finger pulling the view down (or up) far enough to refresh, then letting go. */
	static void pull(View v, boolean down) {
		// A zero height means no layout yet, and the touch points below are worked out from the
		// view's size.
		waitUntil(() -> v.getHeight() > 0);
		if (v instanceof PullToRefreshAdapterViewBase) { // first the user scrolls to that end of the list
			AbsListView list = ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
			// A pull only refreshes at the matching end of the list. The list is first scrolled to
			// its first or last row, and the wait holds until that row is visible.
			list.setSelection(down ? 0 : list.getCount() - 1);
			waitUntil(() -> down ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == list.getCount() - 1);
		}
		// Pulling down starts 10 px from the top and moves 40, 60, then 400 px down, one event
		// every 50 ms. Pulling up mirrors this from 10 px above the bottom; in an 800 px view the
		// points are 790, 750, 730 and 390.
		float x = v.getWidth() / 2f, y = down ? 10 : v.getHeight() - 10, d = down ? 1 : -1;
		float[] ys = { y, y + d * 40, y + d * 60, y + d * 400 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
		// The finger lifts at 250 ms at the last point, and only then does the view decide whether
		// to refresh.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, ys[3], 0));
	}

	/** The position of the list's row whose data holds the text, or -1. */
	static int row(AdapterView<?> list, String text) {
		// Only rows whose item is a Map count, and the text must equal one of its values exactly,
		// not just appear inside one.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Map && ((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(text))
				return i;
		return -1;
	}

	static void tap(AdapterView<?> list, String text) {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		// Clicks by position with no row view, passing the position as the id as well.
		list.performItemClick(null, i, i);
	}

	/** Waits for the pop-up list holding the entry, then taps it. */
	static void pick(String text) {
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Null while no pop-up shows or after it is closed, so the wait goes on until the
			// pop-up's list holds the entry.
			list[0] = p == null || !p.isShowing() ? null : (ListView) p.getContentView().findViewById(R.id.typeList);
			return list[0] != null && row(list[0], text) >= 0;
		});
		tap(list[0], text);
	}

	/** A product of the seed's company owner (fid 1), type 花边 / 水溶花边, in stock, made now; returns its fid. */
	static String addProduct(String name) throws Exception {
		return post("20", "{\"type\":\"1\",\"fuserid\":\"1\",\"fname\":\"" + name
				+ "\",\"ftype\":\"1\",\"fclass\":\"11\",\"fimage1\":\"/upload/p1.png\"}").get("fid").getAsString();
	}

	static void deleteProduct(String fid) throws Exception {
		// Posts task 20 with type 3 and the product's fid. Tests call this in finally, so a failed
		// test still removes the product from the server.
		post("20", "{\"type\":\"3\",\"fuserid\":\"1\",\"fid\":\"" + fid + "\"}");
	}
}
