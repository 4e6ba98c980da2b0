/*
 * Builds the first-run guide in code. Each entry of texts becomes one full-screen page with a
 * centred white line of text on the theme colour, and the pages go to the pager through
 * ImageViewPagerAdapter. Only the last page gets a button, and that button is the way on to
 * IndexActivity.
 */
package ralvero.app.lsxj;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.CommonUtil;
import com.util.ImageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，最后一页进入首页
 */
public class ViewpagerActivity extends MyActivity {

	private ViewPager viewPager;
	private final String[] texts = { "欢迎使用蕾丝小姐\n求购、库存、热门产品一手掌握", "拍照搜花\n以图找到相似的蕾丝产品",
			"在线客服与询盘\n随时与厂商沟通" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		// Called after setContentView so the layout's views exist; viewPager is used below but
		// never assigned in this class.
		instantiateView(this);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < texts.length; i++) {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(getResources().getColor(R.color.theme_color));
			TextView tv = new TextView(this);
			tv.setText(texts[i]);
			tv.setTextSize(20);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			page.addView(tv);
			// The button goes only on the last page. Its top margin is 40 dp, which is 80 px at
			// density 2.
			if (i == texts.length - 1) {
				Button bt = new Button(this);
				bt.setText("立即体验");
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.startActivity(ViewpagerActivity.this, IndexActivity.class, null, true);
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = (int) (40 * getResources().getDisplayMetrics().density);
				page.addView(bt, lp);
			}
			pages.add(page);
		}
		viewPager.setAdapter(new ImageViewPagerAdapter(pages));
	}
}
