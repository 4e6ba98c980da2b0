/*
 * Logs in as two seed users and walks their lists on the home screen. One is the company's
 * inquiries, which open a page and place a call. The other is the collections, narrowed by text
 * typed in SearchActivity.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The logged-in user's lists: inquiries to the company and collections. */
public class UserListsTest extends BrowseTestBase {

	@Test
	public void inquiriesOfTheCompanyOpenTheirPageAndCall() throws Exception {
		login("13800000001", "123456");
		IndexActivity index = start(IndexActivity.class);
		click(index, R.id.messageLl);
		waitShown(index, "蓝色经编面料有现货吗？");
		ListView asks = ((PullToRefreshListView) index.findViewById(R.id.askList)).getRefreshableView();
		// Tapping the seed inquiry opens WapActivity with ftype inquiry and that inquiry's fid, 1.
		tap(asks, "王先生");
		Intent page = started(index, WapActivity.class);
		assertEquals("inquiry", page.getStringExtra("ftype"));
		assertEquals("1", page.getStringExtra("fid"));

		AskInfoActivity ask = start(AskInfoActivity.class, new Intent().putExtra("fid", "2"));
		try {
			waitShown(ask, "13900000012");
			waitShown(ask, "杭州市萧山区");
			// Tapping ftelTv places a direct call to the shown number.
			click(ask, R.id.ftelTv);
			Intent call = awaitStarted(ask);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:13900000012", call.getDataString());
		} finally { // reading marked the seed's inquiry as read: unread again
			// Reaches the server's private db by reflection and sets fstate 0 on every ask, so
			// later tests find the inquiries unread.
			Field db = StubServer.class.getDeclaredField("db");
			db.setAccessible(true);
			for (Map<String, String> a : ((Map<String, List<Map<String, String>>>) db.get(server)).get("asks"))
				a.put("fstate", "0");
		}
	}

	@Test
	public void collectionsNarrowedByASearchText() {
		login("13800000002", "123456");
		IndexActivity index = start(IndexActivity.class);
		click(index, R.id.centerLl);
		// The user centre is built after the click, so this waits for collectRl to exist.
		waitUntil(() -> index.findViewById(R.id.collectRl) != null);
		click(index, R.id.collectRl);
		ProductCollectActivity collect = next(index, ProductCollectActivity.class);
		waitUntil(() -> shown(collect).contains("蓝色经编面料") && shown(collect).contains("红色水溶花边"));
		click(collect, R.id.searchRl);
		Intent asked = started(collect, SearchActivity.class);
		assertEquals("collect", asked.getStringExtra("flag"));
		SearchActivity search = start(SearchActivity.class, asked);
		type(search, R.id.content, "红");
		click(search, R.id.right_action);
		// The search's result is handed back to the collections by hand, the way the system would
		// deliver it on return.
		shadowOf(collect).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitShown(collect, "红色水溶花边"); // the list started again with the text
		assertFalse(shown(collect).contains("蓝色经编面料"));
	}
}
