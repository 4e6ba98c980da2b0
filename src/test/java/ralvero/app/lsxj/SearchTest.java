package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.db.TypeBean;
import com.db.TypeDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class SearchTest extends BrowseTestBase {

	@Test
	public void textSearchKeepsHistoryFiltersAndOpensAResult() {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.content, "色");
		click(search, R.id.right_action);
		ProductSearchActivity result = next(search, ProductSearchActivity.class);
		waitShown(result, "黄色刺绣面料");
		search = start(SearchActivity.class);
		type(search, R.id.content, "色");
		click(search, R.id.right_action);
		search = start(SearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.historyList);
		assertEquals(1, history.getAdapter().getCount());
		tap(history, "色");
		assertEquals("色", shadowOf(search).getNextStartedActivity().getStringExtra("content"));
		click(search, R.id.cleanTv);
		assertEquals(0, ((ListView) search.findViewById(R.id.historyList)).getAdapter().getCount());

		click(result, R.id.firTypeLl);
		pick("花边");
		waitUntil(() -> !shown(result).contains("黄色刺绣面料") && shown(result).contains("红色水溶花边"));
		click(result, R.id.secTypeLl);
		pick("水溶花边");
		waitUntil(() -> !shown(result).contains("黑色网布花边") && shown(result).contains("白色水溶花边"));
		assertEquals("水溶花边", ((android.widget.TextView) result.findViewById(R.id.secTv)).getText().toString());
		click(result, R.id.firTypeLl);
		pick("全部");
		waitShown(result, "黄色刺绣面料");
		assertEquals("全部子类", ((android.widget.TextView) result.findViewById(R.id.secTv)).getText().toString());

		tap(result.productList.getRefreshableView(), "蓝色经编面料");
		Intent page = shadowOf(result).getNextStartedActivity();
		assertEquals(WapActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("product", page.getStringExtra("ftype"));
		assertEquals("3", page.getStringExtra("fid"));
	}

	@Test
	public void companySearchShowsOnlineStateAndOpensACompany() throws Exception {
		post("07", "{\"fid\":\"1\",\"fstate\":\"1\"}");
		try {
			SearchActivity2 search = start(SearchActivity2.class, new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), SearchActivity2.class.getName()));
			type(search, R.id.content, "蕾丝");
			click(search, R.id.right_action);
			CompanyActivity companies = next(search, CompanyActivity.class);
			waitShown(companies, "汕头蕾丝辅料商行");
			String shown = shown(companies);
			assertTrue(shown.contains("苏州蕾丝坊织造有限公司\n江苏省苏州市吴江区盛泽镇\n在线"));
			assertTrue(shown.contains("汕头蕾丝辅料商行\n广东省汕头市潮南区\n离线"));
			assertFalse(shown.contains("长乐经编花边厂"));
			tap(companies.listView.getRefreshableView(), "汕头蕾丝辅料商行");
			Intent page = shadowOf(companies).getNextStartedActivity();
			assertEquals("inc", page.getStringExtra("ftype"));
			assertEquals("4", page.getStringExtra("fid"));
		} finally {
			post("07", "{\"fid\":\"1\",\"fstate\":\"0\"}");
		}
	}

	@Test
	public void typePopupsComeFromTypeDBBeforeTheNetwork() {
		new TypeDB(RuntimeEnvironment.getApplication()).insert(Collections.<Object>singletonList(new TypeBean("1", "0", "花边（已存）")));
		ProductSearchActivity result = start(ProductSearchActivity.class, new Intent().putExtra("content", "色"));
		waitShown(result, "黄色刺绣面料");
		click(result, R.id.firTypeLl);
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.typeList);
		assertEquals(2, types.getAdapter().getCount()); // 全部 and the stored one, at once
		pick("花边（已存）");
		waitUntil(() -> !shown(result).contains("黄色刺绣面料"));
		click(result, R.id.secTypeLl);
		pick("网布花边");
		assertEquals(2, new TypeDB(result).list("1").size());
	}
}
