/*
 * Drives the home tab, the search screens and their local caches through the helpers inherited
 * from BrowseTestBase. Each test starts a screen, acts on it by clicks, taps or drags, and then
 * checks either the intent it started or the text it shows. Rows put into IndexDB or TypeDB before
 * a screen starts show that the screen reads its cache before the network answers. The company
 * search test changes server state with a post and sends the opposite post in finally, so the
 * change never reaches the tests that follow.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.db.IndexBean;
import com.db.IndexDB;
import com.db.TypeBean;
import com.db.TypeDB;
import com.view.RefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home tab, text search, company search, and the IndexDB and TypeDB caches. */
public class HomeSearchTest extends BrowseTestBase {

	@Test
	public void homeTabMenuLogosAndSearchBox() {
		IndexActivity index = start(IndexActivity.class);
		GridView logos = (GridView) index.findViewById(R.id.incGv);
		// The stub server answers with four logos. Waiting for that count lets the grid fill and
		// the answer be stored, so the IndexDB check below sees the same four rows.
		waitUntil(() -> logos.getAdapter().getCount() == 4);
		assertEquals(4, new IndexDB(index).list().size());
		logos.performItemClick(null, 0, 0);
		Intent wap = started(index, WapActivity.class);
		assertEquals("inc", wap.getStringExtra("ftype"));
		assertEquals("1", wap.getStringExtra("fid"));
		click(index, R.id.searchLl);
		started(index, SearchActivity.class);
		GridView menu = (GridView) index.findViewById(R.id.menuGv);
		// Menu positions 0, 1 and 2 open ProductIndexActivity with ftype "2", "3" and "4": the
		// expected value is the position plus two.
		for (int i = 0; i < 3; i++) {
			menu.performItemClick(null, i, i);
			assertEquals("" + (i + 2), started(index, ProductIndexActivity.class).getStringExtra("ftype"));
		}
		// Unlike started, next gives back the opened screen itself, so the rows of the second menu
		// entry can be waited for.
		menu.performItemClick(null, 1, 1);
		ProductIndexActivity stock = next(index, ProductIndexActivity.class);
		waitShown(stock, "库存信息\n黑色网布花边");
	}

	@Test
	public void logosComeFromIndexDBFirstAndPullReplacesThem() {
		// One stored logo is enough to tell the cache from the network: the grid shows exactly one
		// item straight after start, before any answer could arrive.
		IndexBean kept = new IndexBean();
		kept.setFid("9");
		new IndexDB(RuntimeEnvironment.getApplication()).insert(Collections.<Object>singletonList(kept));
		IndexActivity index = start(IndexActivity.class);
		GridView logos = (GridView) index.findViewById(R.id.incGv);
		assertEquals(1, logos.getAdapter().getCount());
		RefreshView refresh = (RefreshView) index.findViewById(R.id.refresh);
		pull(refresh, true);
		refresh.computeScroll(); // the next frame: the header goes on from where the finger left it
		// A negative scrollY beyond the header's height means the header is still moving past its
		// resting place after the finger lifted.
		assertTrue(refresh.getScrollY() < -refresh.getChildAt(0).getHeight());
		waitUntil(() -> logos.getAdapter().getCount() == 4);
		// Four rows and not five: the pulled answer replaced the stored fid 9 row rather than
		// adding to it.
		assertEquals(4, new IndexDB(index).list().size());
	}

	/** A drag down inside content scrolled down scrolls it back up; only at its top does it pull the header. */
	@Test
	public void dragDownInScrolledContentScrollsIt() {
		// Twelve rows make the content taller than the screen, so the upward drag has room to
		// scroll it by more than 100 pixels.
		List<Object> many = new ArrayList<Object>();
		for (int i = 0; i < 12; i++)
			many.add(new IndexBean());
		new IndexDB(RuntimeEnvironment.getApplication()).insert(many);
		IndexActivity index = start(IndexActivity.class);
		RefreshView refresh = (RefreshView) index.findViewById(R.id.refresh);
		ScrollView content = (ScrollView) refresh.getChildAt(1);
		pull(refresh, false);
		long t = SystemClock.uptimeMillis(); // a finger stops the fling
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		int scrolled = content.getScrollY();
		assertTrue(scrolled > 100);
		pull(refresh, true);
		assertEquals(0, refresh.getScrollY());
		assertTrue(content.getScrollY() < scrolled);
	}

	@Test
	public void textSearchKeepsHistoryFiltersAndOpensAResult() {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.content, "色");
		click(search, R.id.right_action);
		ProductSearchActivity result = next(search, ProductSearchActivity.class);
		waitShown(result, "黄色刺绣面料");
		// Searching the same word twice more still leaves one history row, so a repeated search
		// does not add a duplicate.
		for (int i = 0; i < 2; i++) {
			search = start(SearchActivity.class);
			ListView history = (ListView) search.findViewById(R.id.historyList);
			assertEquals(1, history.getAdapter().getCount());
			tap(history, "色");
			assertEquals("色", started(search, ProductSearchActivity.class).getStringExtra("content"));
		}
		click(search, R.id.cleanTv);
		assertEquals(0, ((ListView) search.findViewById(R.id.historyList)).getAdapter().getCount());

		click(result, R.id.firTypeLl);
		pick("花边");
		waitShown(result, "白色水溶花边"); // the rows went with the choice: these are the answer
		assertFalse(shown(result).contains("黄色刺绣面料"));
		tap(result.productList.getRefreshableView(), "白色水溶花边");
		// The tapped row's fid, "5", is what the web page is opened with.
		assertEquals("5", started(result, WapActivity.class).getStringExtra("fid"));
		click(result, R.id.secTypeLl);
		pick("网布花边");
		waitShown(result, "黑色网布花边");
		click(result, R.id.firTypeLl);
		pick("面料"); // the sub-type of 花边 goes with it
		waitShown(result, "蓝色经编面料");
		// Choosing a new first type resets the second filter's label to its catch-all text.
		assertEquals("全部子类", ((TextView) result.findViewById(R.id.secTv)).getText().toString());
	}

	@Test
	public void typePopupsComeFromTypeDBBeforeTheNetwork() {
		// This stored type must show in the first popup straight after the click, before the
		// network could answer.
		new TypeDB(RuntimeEnvironment.getApplication()).insert(Collections.<Object>singletonList(new TypeBean("1", "0", "花边（已存）")));
		ProductSearchActivity result = start(ProductSearchActivity.class, new Intent().putExtra("content", "色"));
		click(result, R.id.firTypeLl);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.typeList);
		assertEquals(2, types.getAdapter().getCount()); // 全部 and the stored one, at once
		pick("花边（已存）");
		click(result, R.id.secTypeLl);
		pick("网布花边");
		// Loading the sub-types of type "1" for the second popup stores them, so TypeDB lists two
		// rows under that parent.
		assertEquals(2, new TypeDB(result).list("1").size());
	}

	@Test
	public void companySearchShowsOnlineStateAndOpensACompany() throws Exception {
		// Marks company fid 1 online on the server; the finally block sets it back to offline.
		post("07", "{\"fid\":\"1\",\"fstate\":\"1\"}");
		try {
			SearchActivity2 search = start(SearchActivity2.class, new Intent().setClassName(RuntimeEnvironment.getApplication(), SearchActivity2.class.getName()));
			type(search, R.id.content, "蕾丝");
			click(search, R.id.right_action);
			CompanyActivity companies = next(search, CompanyActivity.class);
			waitShown(companies, "汕头蕾丝辅料商行");
			String shown = shown(companies);
			// Each row's texts are joined by newlines in view order: name, address, then the
			// online state set above.
			assertTrue(shown.contains("苏州蕾丝坊织造有限公司\n江苏省苏州市吴江区盛泽镇\n在线"));
			assertTrue(shown.contains("汕头蕾丝辅料商行\n广东省汕头市潮南区\n离线"));
			assertFalse(shown.contains("长乐经编花边厂"));
			tap(companies.listView.getRefreshableView(), "汕头蕾丝辅料商行");
			// Tapping the offline company opens its web page with fid "4".
			assertEquals("4", started(companies, WapActivity.class).getStringExtra("fid"));
		} finally {
			post("07", "{\"fid\":\"1\",\"fstate\":\"0\"}");
		}
	}
}
