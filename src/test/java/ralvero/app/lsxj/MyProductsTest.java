/*
 * Covers the company's own product list reached from the user tab: paging, the two type filters,
 * adding through album and camera, and editing or deleting through a long press. The static
 * helpers read the list through its adapter, whose rows are maps, and act on the latest popup
 * window. Product ids posted to the server are collected in the inherited made list.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class MyProductsTest extends ProductTestBase {

	static IndexActivity userTabProducts(String account) {
		login(account, "123456");
		IndexActivity index = start(IndexActivity.class);
		click(index, R.id.centerLl);
		// Lets the tab switch run before the product entry inside that tab is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(index, R.id.productRl);
		return index;
	}

	/** Name, stock and model of each listed row. */
	static String listed(ListView rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) rows.getAdapter().getItem(i);
				// Values are joined without separators, so an expected row reads as name, stock
				// and model run together.
				sb.append(m.get("fname")).append(m.get("fstock")).append(m.get("fmodel")).append('\n');
			}
		return sb.toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks a type or sub-type in the list's filter popup. */
	static void filter(Activity act, int id, final String name) {
		click(act, id);
		// The popup may fill after the click, so the wait lasts until it is showing and holds the
		// wanted name.
		waitUntil(() -> popup() != null && popup().isShowing() && find(popup().getContentView(), name) != null);
		ListView types = (ListView) popup().getContentView().findViewById(R.id.typeList);
		// Popup rows are maps too; every row whose fname matches is clicked.
		for (int i = 0; i < types.getCount(); i++)
			if (name.equals(((Map<?, ?>) types.getItemAtPosition(i)).get("fname")))
				shadowOf(types).performItemClick(i);
	}

	/** A finger held on the row past the long-press time, then lifted. */
	static void longPress(ListView rows, int position) {
		// A ListView has children only for its visible rows, so the position becomes a child index
		// by subtracting the first visible position.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waiting past the tap timeout plus the long-press timeout, with 100 ms spare, lets the
		// long press fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyAnApprovedCompanyOpensItsProducts() {
		IndexActivity index = userTabProducts("13800000002");
		// This account's company has not been approved, so a toast shows instead of the list.
		assertEquals("请前往web端用户中心进行企业认证后才能使用", ShadowToast.getTextOfLatestToast());
		// Drains every started intent and checks that none of them opens the product list.
		for (Intent i; (i = shadowOf(index).getNextStartedActivity()) != null;)
			assertNotEquals(CompanyProductListActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void myProductsListFilterAddEditDeleteAndOpen() throws Exception {
		for (int i = 1; i <= 5; i++) // with the seed's six, two pages
			made.add(post("20", "{type:'1',fuserid:'1',fname:'分页面料" + i + "',fmodel:'PG-" + i + "',ftype:'2',fclass:'21'}")
					.get("fid").getAsString());
		final CompanyProductListActivity list = next(userTabProducts(OWNER), CompanyProductListActivity.class);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.productList)).getRefreshableView();
		waitUntil(() -> listed(rows).contains("黑色网布花边库存：有库存型号：LS-1004"));
		// LS-1001 is not among the first page's rows; it comes with the next page.
		assertFalse(listed(rows).contains("LS-1001"));
		list.onRefresh(null); // pulled up: the next page
		waitUntil(() -> listed(rows).contains("红色水溶花边库存：有库存型号：LS-1001"));
		filter(list, R.id.firTypeLl, "花边");
		filter(list, R.id.secTypeLl, "水溶花边");
		waitUntil(() -> listed(rows).contains("红色水溶花边") && !listed(rows).contains("绿色网布花边"));
		shadowOf(rows).performItemClick(1); // a row opens its page
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(WapActivity.class.getName(), page.getComponent().getClassName());
		// The web page is told through ftype that it shows a product.
		assertEquals("product", page.getStringExtra("ftype"));
		filter(list, R.id.firTypeLl, "面料"); // the sub-type of 花边 goes with it
		waitUntil(() -> listed(rows).contains("分页面料1"));
		assertEquals("全部子类", text(list, R.id.secTv));
		filter(list, R.id.firTypeLl, "花边");
		// 添加 from the album: its answer is a content Uri
		String picked = picture(100, false);
		click(list, R.id.right_action);
		sheet("相册");
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Media.add(picked)));
		// The screen opened next receives, as the path extra, the picture's file path taken from
		// the content Uri.
		assertEquals(picked, shadowOf(list).getNextStartedActivity().getStringExtra("path"));
		// 添加 from the camera, saved; the list reloads with it
		click(list, R.id.right_action);
		sheet("拍照");
		camera(list, picture(100, false));
		Intent add = shadowOf(list).getNextStartedActivity();
		// The edit screen is started from the intent the list fired after the photo.
		final ProductEditActivity edit = start(ProductEditActivity.class, add);
		settle();
		type(edit, R.id.modelEt, "MP-1");
		type(edit, R.id.nameEt, "我的新花边");
		click(edit, R.id.typeLl);
		sheet("花边");
		sheet("水溶花边");
		type(edit, R.id.compomentEt, "棉");
		click(edit, R.id.right_action);
		waitUntil(edit::isFinishing);
		String fid = madeNamed("我的新花边");
		// Passing the edit screen's result back makes the list reload with the new product.
		shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitUntil(() -> listed(rows).contains("我的新花边"));
		// long press: 修改 edits that product, 删除 removes the row once the server agrees
		longPress(rows, 1);
		assertNull(shadowOf(list).peekNextStartedActivity()); // the row's page did not open as well
		sheet("修改");
		Intent change = shadowOf(list).getNextStartedActivity();
		// Class and fid are compared in one assertion: the edit screen opens for the product just
		// made.
		assertEquals(ProductEditActivity.class.getName() + fid, change.getComponent().getClassName() + change.getStringExtra("fid"));
		longPress(rows, 1);
		sheet("删除");
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(listed(rows).contains("我的新花边"));
		// The server no longer returns a name for that fid, so the product was deleted there too.
		assertFalse(post("21", "{fid:'" + fid + "'}").has("fname"));
	}
}
