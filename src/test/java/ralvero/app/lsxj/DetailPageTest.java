package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.rentarex.RequestContants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The server's detail pages and their page bridge (job 16). */
public class DetailPageTest extends BrowseTestBase {

	static Intent page(String ftype, String fid) {
		return new Intent().putExtra("ftype", ftype).putExtra("fid", fid).putExtra("title", R.string.productinfo);
	}

	static String url(MyActivity act) {
		return shadowOf((WebView) act.findViewById(R.id.jrtt_webview)).getLastLoadedUrl();
	}

	static WapActivity.AndroidLoad bridge(WapActivity act) {
		return (WapActivity.AndroidLoad) shadowOf((WebView) act.findViewById(R.id.jrtt_webview)).getJavascriptInterface("app");
	}

	@Test
	public void productPageBridge() {
		WapActivity wap = start(WapActivity.class, page("product", "1"));
		assertEquals(RequestContants.INFO_HTML + "?ftype=product&fid=1&fuserid=0", url(wap));
		bridge(wap).chat("lsxj_1", "苏州蕾丝坊织造有限公司");
		Intent login = awaitStarted(wap);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity act = start(LoginActivity.class, login);
		type(act, R.id.faccount, "13800000001");
		((com.view.PasswordEditText) act.findViewById(R.id.fpasswd)).getEditText().setText("123456");
		click(act, R.id.loginBt);
		waitUntil(act::isFinishing);
		shadowOf(wap).receiveResult(login, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		assertEquals(RequestContants.INFO_HTML + "?ftype=product&fid=1&fuserid=1", url(wap));
		bridge(wap).chat("lsxj_1", "苏州蕾丝坊织造有限公司");
		assertEquals("rong", awaitStarted(wap).getScheme());

		bridge(wap).product("1");
		assertEquals(CompanyProductListActivity.class.getName(), awaitStarted(wap).getComponent().getClassName());
		bridge(wap).product("2");
		Intent list = awaitStarted(wap);
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("fid"));
		bridge(wap).toast("已收藏");
		waitUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		bridge(wap).tel("051263000001");
		Intent dial = awaitStarted(wap);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:051263000001", dial.getDataString());
		bridge(wap).copy();
		waitUntil(() -> "链接已成功复制到粘贴板".equals(ShadowToast.getTextOfLatestToast()));
		ClipboardManager clip = (ClipboardManager) wap.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url(wap), clip.getPrimaryClip().getItemAt(0).getText().toString());
		bridge(wap).showImg(1, server.url() + "/upload/p1.png," + server.url() + "/upload/p1b.png,");
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pics = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.imageViewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(Launcher.texts(pics).contains("2 / 2"));
	}

	@Test
	public void ownProductPageOffersEditAndDelete() throws Exception {
		login("13800000001", "123456");
		String fid = addProduct("详情页花边");
		try {
			WapActivity wap = start(WapActivity.class, page("product", fid).putExtra("from", "company"));
			click(wap, R.id.right_action);
			sheet("修改");
			Intent edit = shadowOf(wap).getNextStartedActivity();
			assertEquals(ProductEditActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(fid, edit.getStringExtra("fid"));
			click(wap, R.id.right_action);
			sheet("删除");
			waitUntil(wap::isFinishing);
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertTrue(post("21", "{\"fid\":\"" + fid + "\"}").indexOf("详情页花边") < 0);
		} finally {
			deleteProduct(fid);
		}
	}

	@Test
	public void chatWapShowsAGivenPageWithTheBridge() {
		String url = RequestContants.INFO_HTML + "?ftype=product&fid=2&fuserid=0";
		ChatWapActivity chat = start(ChatWapActivity.class, new Intent().putExtra("url", url));
		assertEquals(url, url(chat));
		ChatWapActivity.AndroidLoad app = (ChatWapActivity.AndroidLoad) shadowOf((WebView) chat.findViewById(R.id.jrtt_webview)).getJavascriptInterface("app");
		app.product("1");
		assertEquals("1", awaitStarted(chat).getStringExtra("fid"));
		app.tel("051263000001");
		assertEquals("tel:051263000001", awaitStarted(chat).getDataString());
	}

	/** Taps an entry of the open action sheet. */
	static void sheet(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
