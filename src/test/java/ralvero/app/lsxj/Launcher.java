/*
 * Drives a first launch from the splash through the guide pager to the home screen, calling show
 * at each stop to print the visible texts and save a PNG. texts and lastButton are also used by
 * other tests to read screens and press buttons. NATIVE graphics mode makes draw produce real
 * pixels for the images.
 */
package ralvero.app.lsxj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the app's first launch under Robolectric against the stub server. Prints the texts of each
 * screen a user reaches and writes a PNG of it under target/screens/. Not a test: surefire runs it by name only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

	@Test
	public void firstLaunch() throws Exception {
		System.out.println("stub server: " + server.url());
		SplashActivity splash = start(SplashActivity.class);
		ViewpagerActivity guide = next(splash, ViewpagerActivity.class);
		show(guide, "1-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// Jumps without animation to the last guide page, whose button leads on to the home
		// screen.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		show(guide, "2-guide-last");
		tap(lastButton(pager));
		IndexActivity index = next(guide, IndexActivity.class);
		waitUntil(() -> texts(index.getWindow().getDecorView()).contains("求购信息"));
		// The logos: Volley's ImageLoader hands each image to its view 100 ms after it arrives, on the main
		// looper, whose clock moves only when told to; until then the grey no_bu placeholder shows.
		GridView logos = (GridView) index.findViewById(R.id.incGv);
		Drawable.ConstantState grey = index.getResources().getDrawable(R.drawable.no_bu).getConstantState();
		// Each poll moves the looper clock on by 100 ms. It fails while any logo still holds the
		// placeholder's shared ConstantState, and also while the grid has no children yet.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int i = 0; i < logos.getChildCount(); i++)
				if (((ImageView) logos.getChildAt(i).findViewById(R.id.fimg)).getDrawable().getConstantState() == grey)
					return false;
			return logos.getChildCount() > 0;
		});
		show(index, "3-home");
	}

	static void show(Activity act, String name) throws Exception {
		View root = act.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle(); // lays out what changed
		System.out.println("== " + act.getClass().getSimpleName() + " ==");
		System.out.println(texts(root));
		// The bitmap takes the decor view's laid-out size, so layout must have run first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("-> " + file.getAbsolutePath());
	}

	/**
	 * Searches depth-first from the last child backwards, so it returns the last Button in view
	 * order, or null when the tree has none.
	 */
	static Button lastButton(View v) {
		if (v instanceof Button)
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				Button b = lastButton(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	/**
	 * Collects the texts of visible views in depth-first order, one per line. An invisible or gone
	 * view hides its whole subtree, and empty texts add nothing.
	 */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
