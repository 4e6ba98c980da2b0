package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.db.IndexBean;
import com.db.IndexDB;
import com.view.RefreshView;

import org.junit.Test;

import java.util.Collections;

public class HomeTest extends BrowseTestBase {

	@Test
	public void homeTabMenuLogosAndSearch() {
		IndexActivity index = start(IndexActivity.class);
		GridView logos = (GridView) index.findViewById(R.id.incGv);
		waitUntil(() -> logos.getAdapter().getCount() == 4);
		assertEquals(4, new IndexDB(index).list().size());
		logos.performItemClick(null, 0, 0);
		Intent wap = shadowOf(index).getNextStartedActivity();
		assertEquals(WapActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals("inc", wap.getStringExtra("ftype"));
		assertEquals("1", wap.getStringExtra("fid"));
		click(index, R.id.searchLl);
		assertEquals(SearchActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		GridView menu = (GridView) index.findViewById(R.id.menuGv);
		menu.performItemClick(null, 1, 1);
		ProductIndexActivity stock = next(index, ProductIndexActivity.class);
		waitShown(stock, "黑色网布花边");
		assertEquals(index.getString(R.string.kcxx), ((android.widget.TextView) stock.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void logosComeFromIndexDBFirstAndPullReplacesThem() {
		IndexBean cached = new IndexBean();
		cached.setFid("9");
		cached.setFlogo("/upload/c2.png");
		new IndexDB(org.robolectric.RuntimeEnvironment.getApplication()).insert(Collections.<Object>singletonList(cached));
		IndexActivity index = start(IndexActivity.class);
		GridView logos = (GridView) index.findViewById(R.id.incGv);
		assertEquals(1, logos.getAdapter().getCount());
		pull(index.findViewById(R.id.refresh), true);
		waitUntil(() -> logos.getAdapter().getCount() == 4);
		assertEquals(4, new IndexDB(index).list().size());
	}
}
