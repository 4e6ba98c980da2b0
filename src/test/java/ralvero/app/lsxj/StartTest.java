/*
 * Follows a first launch from the splash screen through the guide pages to the home screen, then
 * checks its first fragment and its four tab labels.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.quarevex.FragmentIndex;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchShowsGuideThenHomeWithFourTabs() {
		SplashActivity splash = start(SplashActivity.class);
		ViewpagerActivity guide = next(splash, ViewpagerActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// The guide's last button sits on its last page, so the pager jumps there first.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		tap(Launcher.lastButton(pager));
		IndexActivity index = next(guide, IndexActivity.class);
		assertTrue(index.getSupportFragmentManager().findFragmentByTag("fragment_index") instanceof FragmentIndex);
		String shown = Launcher.texts(index.getWindow().getDecorView());
		for (String tab : new String[] { "首页", "蕾丝小蜜", "询盘信息", "用户中心" })
			assertTrue(shown.contains(tab));
	}
}
