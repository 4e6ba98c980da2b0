/*
 * Shared device for the product-screen tests. A media store registered under the media authority
 * plays the album and the camera's scanned files. picture() makes JPEG files, camera() and sheet()
 * answer the camera app and action sheets, and settle() waits for background decoding. Before each
 * test the store is emptied and external storage is reported mounted; after it, every fid in made
 * is deleted on the server with type 3.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.ImageLoadUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/** The device's camera, album and media store for the product screens, and the products a test makes. */
public abstract class ProductTestBase extends AppTestBase {
	/**
	 * The approved seed owner's login.
	 */
	static final String OWNER = "13800000001";
	/**
	 * fids created by the test, which deleteMade removes after it.
	 */
	final List<String> made = new ArrayList<String>();

	/** The media store: the album's pictures and the files the system scans for the camera, by row. */
	public static class Media extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		/**
		 * Appends the path and answers the new row's Uri; the third path added gets .../2.
		 */
		static Uri add(String path) {
			files.add(path);
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (files.size() - 1));
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = 0; i < files.size(); i++)
				if (u.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || u.getLastPathSegment().equals("" + i))
					c.addRow(new Object[] { files.get(i) });
			return c;
		}

		public Bundle call(String method, String arg, Bundle extras) { // MediaStore.scanFile
			Bundle b = new Bundle();
			// The scanned path becomes a new row, and its Uri goes back under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return b;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		Media.files.clear();
	}

	@After
	public void deleteMade() throws Exception {
		for (String fid : made)
			post("20", "{type:'3',fuserid:'1',fid:'" + fid + "'}");
	}

	/** A JPEG file; a noisy one encodes large. */
	static String picture(int side, boolean noise) throws Exception {
		BufferedImage b = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		// Seeded with the side, so each size always gives the same noise.
		Random r = new Random(side);
		for (int x = 0; x < side; x++)
			for (int y = 0; y < side; y++)
				b.setRGB(x, y, noise ? r.nextInt() : 0x336699 + x);
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(b, "jpg", f);
		return f.getAbsolutePath();
	}

	/** The camera app: writes the picture where the capture intent asks, answers without data. */
	static void camera(Activity act, String picture) throws Exception {
		Intent cam = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The capture intent's output is a Media row Uri; querying it gives, in column 0 (DATA),
		// the file path the camera must fill.
		Cursor c = act.getContentResolver().query((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
		c.moveToFirst();
		Files.copy(Paths.get(picture), Paths.get(c.getString(0)), StandardCopyOption.REPLACE_EXISTING);
		c.close();
		// No data comes with the answer, so the screen must read the picture from the output it
		// gave.
		shadowOf(act).receiveResult(cam, Activity.RESULT_OK, null);
	}

	/** Clicks an item of the action sheet on screen. */
	static void sheet(final String item) {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly; it returns null
	 * when none does.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Waits until the pictures being decoded in the background have reached the screen. */
	static void settle() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ImageLoadUtil.POOL;
		// Checks both that no task is running and that the queue is empty, so a queued decode is
		// not missed.
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// Then runs the main-thread work that the decodes posted, so their results reach the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The fid of this owner's product of that name, kept for deletion after the test. */
	String madeNamed(String fname) throws Exception {
		// post "19" looks the product up by fname.
		String fid = post("19", "{fname:'" + fname + "'}").get("fid").getAsString();
		made.add(fid);
		return fid;
	}
}
