/*
 * Checks two product lists that show a first page of 10 rows and grow by pulls, and also checks
 * the type filters of a company's list. Before each test, 11 products are made on top of the seed,
 * newest last. Every fid in made is deleted after the test, including any a test appends. Tests
 * wait on adapter counts because rows arrive in the background, and they read names straight from
 * the adapter's row maps.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.db.ProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quarevex.FragmentIndex2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists that page (type "2": older rows after the first begin rows at or before maxid, the first row's time; type "1":
 * newer rows on top) and filter (a choice reloads from the first row; 全部 clears it): latest products and a
 * company's products. 11 more products of the company owner make the seed's lists longer than a page.
 */
public class PagingTest extends BrowseTestBase {
	/**
	 * fids of the products made for this test; removeThem deletes them all, so a test that makes
	 * one more appends it here.
	 */
	final List<String> made = new ArrayList<String>();

	@Before
	public void moreProducts() throws Exception {
		// Made in order 1 to 11, so 分页花边11 is the newest and made.get(10) is its fid.
		for (int i = 1; i <= 11; i++)
			made.add(addProduct("分页花边" + i));
	}

	@After
	public void removeThem() throws Exception {
		for (String fid : made)
			deleteProduct(fid);
	}

	/**
	 * Each adapter item is a row map, and fname is the product's name.
	 */
	static String name(GridView grid, int position) {
		return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("fname");
	}

	@Test
	public void latestProductsPullDownForNewerUpForOlder() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentIndex2()).commitNow();
		PullToRefreshGridView ptr = (PullToRefreshGridView) host.findViewById(R.id.gridView);
		GridView grid = ptr.getRefreshableView();
		// The first page holds 10 rows, newest first, so the last-made product leads.
		waitUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals("分页花边11", name(grid, 0));
		pull(ptr, false);
		// The pull up adds 7 older rows, 17 in all, with the seed's 红色水溶花边 last at position 16.
		waitUntil(() -> grid.getAdapter().getCount() == 17);
		assertEquals("红色水溶花边", name(grid, 16));
		// Lets the clock move on, so the new product's time is later than the first loaded row's.
		Thread.sleep(1000);
		made.add(addProduct("分页花边新"));
		pull(ptr, true);
		// The pull down puts only the one newer row on top: 17 + 1 = 18.
		waitUntil(() -> grid.getAdapter().getCount() == 18);
		assertEquals("分页花边新", name(grid, 0));
		// ytztLl and czqyLl open other screens; started checks which one each opens.
		click(host, R.id.ytztLl);
		started(host, TakePhotoActivity.class);
		click(host, R.id.czqyLl);
		started(host, SearchActivity.class);
	}

	@Test
	public void olderPagesStartAfterTheLoadedRowsAtTheFirstRowsTime() throws Exception {
		ProductIndexActivity stock = start(ProductIndexActivity.class, new Intent().putExtra("ftype", "3"));
		PullToRefreshGridView ptr = stock.productList;
		GridView grid = ptr.getRefreshableView();
		waitUntil(() -> grid.getAdapter().getCount() == 10);
		// As above, this makes the product made after the first page strictly newer, so the older
		// page must leave it out.
		Thread.sleep(1000);
		made.add(addProduct("分页花边新"));
		pull(ptr, false);
		waitUntil(() -> grid.getAdapter().getCount() == 15); // 11 made and 4 of the seed, the newer one not among them
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 15; i++)
			names.add(name(grid, i));
		// 15 distinct names means no row of the first page came back in the second.
		assertEquals(15, names.size());
		assertTrue(names.contains("红色水溶花边") && !names.contains("分页花边新"));
	}

	@Test
	public void companyProductsPageAndFilterFromTheFirstRow() {
		ProductListActivity list = start(ProductListActivity.class, new Intent().putExtra("fid", "1"));
		GridView grid = list.productList.getRefreshableView();
		waitUntil(() -> grid.getAdapter().getCount() == 10);
		pull(list.productList, false);
		waitUntil(() -> grid.getAdapter().getCount() == 17);
		click(list, R.id.firTypeLl);
		pick("面料");
		// 面料 leaves 2 rows, and its sub-type 刺绣面料 then leaves 1.
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		click(list, R.id.secTypeLl);
		pick("刺绣面料");
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		click(list, R.id.firTypeLl);
		pick("花边"); // the sub-type of 面料 goes with it
		// 花边 reloads from the first row and gives a full page of 10 again.
		waitUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals("全部子类", ((TextView) list.findViewById(R.id.secTv)).getText().toString());
		click(list, R.id.firTypeLl);
		pick("全部");
		// 全部 clears the type and the sub-type, and the list again shows one full page.
		waitUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals("全部类型", ((TextView) list.findViewById(R.id.firTv)).getText().toString());
		assertEquals("全部子类", ((TextView) list.findViewById(R.id.secTv)).getText().toString());
		tap(grid, "分页花边11");
		// Tapping the newest made product opens its page with that product's own fid.
		assertEquals(made.get(10), started(list, WapActivity.class).getStringExtra("fid"));
	}

	@Test
	public void givenProductsShowWithoutPaging() {
		ArrayList<ProductBean> given = new ArrayList<ProductBean>(Collections.singletonList(new ProductBean()));
		given.get(0).setFname("绿色网布花边");
		// The rows come in the intent as the list extra, so the screen shows them as a search
		// result and a pull loads nothing more.
		ProductListActivity list = start(ProductListActivity.class, new Intent().putExtra("list", given));
		pull(list.productList, false);
		// The pull has to end by itself even when there is nothing to fetch.
		waitUntil(() -> !list.productList.isRefreshing());
		assertTrue(shown(list).contains("搜索结果\n全部类型\n全部子类\n绿色网布花边"));
		assertEquals(1, list.productList.getRefreshableView().getAdapter().getCount());
	}
}
