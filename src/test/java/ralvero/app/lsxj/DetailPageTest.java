/*
 * Checks the detail pages that WapActivity and ChatWapActivity load from the server, and the app
 * bridge those pages call. It covers which URL is loaded for a logged-out and a logged-in user,
 * and which screen or toast each bridge method leads to. It also covers the owner's edit and
 * delete sheet and the image viewer. Bridge methods are called straight on the object the web view
 * registered.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rentarex.RequestContants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The server's detail pages and their page bridge, called as the page's links call it. */
public class DetailPageTest extends BrowseTestBase {

	static Intent page(String fid) {
		// The title extra is a string resource id, not text.
		return new Intent().putExtra("ftype", "product").putExtra("fid", fid).putExtra("title", R.string.productinfo);
	}

	static String url(MyActivity act) {
		return shadowOf((WebView) act.findViewById(R.id.jrtt_webview)).getLastLoadedUrl();
	}

	static Object bridge(MyActivity act) {
		return shadowOf((WebView) act.findViewById(R.id.jrtt_webview)).getJavascriptInterface("app");
	}

	@Test
	public void productPageBridge() {
		WapActivity wap = start(WapActivity.class, page("1"));
		// When logged out, the URL carries fuserid=0; after the login below the page is loaded
		// again with the user's fid.
		assertEquals(RequestContants.INFO_HTML + "?ftype=product&fid=1&fuserid=0", url(wap));
		((WapActivity.AndroidLoad) bridge(wap)).chat("lsxj_1", "苏州蕾丝坊织造有限公司");
		Intent login = started(wap, LoginActivity.class);
		LoginActivity act = start(LoginActivity.class, login);
		type(act, R.id.faccount, "13800000001");
		((com.view.PasswordEditText) act.findViewById(R.id.fpasswd)).getEditText().setText("123456");
		click(act, R.id.loginBt);
		waitUntil(act::isFinishing);
		shadowOf(wap).receiveResult(login, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		assertEquals(RequestContants.INFO_HTML + "?ftype=product&fid=1&fuserid=1", url(wap));
		WapActivity.AndroidLoad app = (WapActivity.AndroidLoad) bridge(wap);
		app.chat("lsxj_1", "苏州蕾丝坊织造有限公司");
		// Once logged in, the chat call starts the IM kit's rong conversation intent instead of
		// the login screen.
		assertEquals("rong", awaitStarted(wap).getScheme());
		app.product("1");
		started(wap, CompanyProductListActivity.class);
		app.product("2");
		// The argument picks the screen: product("1") leads to CompanyProductListActivity and
		// product("2") to ProductListActivity.
		started(wap, ProductListActivity.class);
		app.toast("已收藏");
		waitUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		app.tel("051263000001");
		assertEquals("tel:051263000001", awaitStarted(wap).getDataString());
		app.copy();
		waitUntil(() -> "链接已成功复制到粘贴板".equals(ShadowToast.getTextOfLatestToast()));
		// The copied text is the page URL currently loaded.
		assertEquals(url(wap), ((ClipboardManager) wap.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// showImg takes a start index and comma-joined picture URLs. The trailing comma adds no
		// page, so two URLs give two pages, and index 1 is shown first.
		app.showImg(1, server.url() + "/upload/p1.png," + server.url() + "/upload/p1b.png,");
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ViewPager pager = (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imageViewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void ownProductPageOffersEditAndDelete() throws Exception {
		login("13800000001", "123456");
		String fid = addProduct("详情页花边");
		try {
			// With from=company and the owner logged in, the title bar's right action opens the
			// edit and delete sheet.
			WapActivity wap = start(WapActivity.class, page(fid).putExtra("from", "company"));
			click(wap, R.id.right_action);
			sheet("修改");
			assertEquals(fid, started(wap, ProductEditActivity.class).getStringExtra("fid"));
			click(wap, R.id.right_action);
			sheet("删除");
			waitUntil(wap::isFinishing);
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			// Task 21 reads the product back; a reply without fname means it is gone from the
			// server.
			assertFalse(post("21", "{\"fid\":\"" + fid + "\"}").has("fname"));
		} finally {
			// Runs even on failure, so the product never stays on the server.
			deleteProduct(fid);
		}
	}

	@Test
	public void chatWapShowsAGivenPageWithTheBridge() {
		String url = RequestContants.INFO_HTML + "?ftype=product&fid=2&fuserid=0";
		ChatWapActivity chat = start(ChatWapActivity.class, new Intent().putExtra("url", url));
		assertEquals(url, url(chat));
		ChatWapActivity.AndroidLoad app = (ChatWapActivity.AndroidLoad) bridge(chat);
		app.product("1");
		// In ChatWapActivity, product("1") opens ProductListActivity, unlike in WapActivity.
		started(chat, ProductListActivity.class);
		app.showImg(0, server.url() + "/upload/p1.png,");
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ImageView shown = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image_item);
		waitUntil(() -> { // ImageLoader hands its answers over 100 ms later
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A drawable not made from a resource id (-1) means the loaded picture has replaced
			// the placeholder.
			return shadowOf(shown.getDrawable()).getCreatedFromResId() == -1;
		});
		assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight()); // the picture's own size

		// a link in a chat message may lead anywhere: such a page gets no bridge
		ChatWapActivity other = start(ChatWapActivity.class, new Intent().putExtra("url", "http://other.example/page.html"));
		assertNull(bridge(other));
	}

	/** Taps an entry of the open action sheet. */
	static void sheet(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the latest dialog's whole window for views showing the text and taps the first;
		// tap fails if that view is not shown.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		tap(found.get(0));
	}
}
