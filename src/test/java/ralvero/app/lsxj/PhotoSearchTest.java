/*
 * Drives photo search from start to finish: a camera shot or album picture goes to the crop app,
 * is kept in the app's files folder, is uploaded by SearchingActivity, and its matches are listed
 * by ProductImageListActivity. The test plays each outside app. It awaits the intent the screen
 * starts, writes the picture where that intent asks, and hands a result back with receiveResult.
 * Pictures are one-colour JPEGs, so the chosen colour decides which seed product ranks first.
 * Before each test two cameras are registered and the files folder is deleted, so history starts
 * empty.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.util.ImageLoadUtil;
import com.util.PublicMethod;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** Photo search and search history. The camera, album and crop apps are played here. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSearchTest extends AppTestBase {

	@Before
	public void device() throws Exception {
		// Camera 0 faces back and camera 1 faces front; the shot test expects the screen to open 0
		// first and 1 after the switch.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		PublicMethod.delFolder(files().getPath()); // no picture kept yet, no files folder
		// The host's first native decode sets up shared JNI state: done here once, not by three loader threads at once.
		BitmapFactory.decodeFile(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "w.jpg"), 0).getPath());
	}

	/**
	 * The app's private files folder, where kept shots and history pictures live and where a
	 * search looks up its fileName.
	 */
	static File files() {
		return new File(Environment.getDataDirectory(), "data/ralvero.app.lsxj/files");
	}

	/**
	 * Writes a 60 by 40 picture of one colour as a JPEG at quality 95, and the result list's size
	 * line reads these sides back as 60*40. Parent folders are made first, so this works after
	 * device() has deleted the files folder.
	 */
	static File picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** The crop app: writes a picture of that colour to the asked output and answers. */
	static Intent crop(Activity act, int color) throws Exception {
		// Waits for the screen to start the crop app and fails unless the action is the crop
		// action.
		Intent crop = awaitStarted(act);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The output extra is a file Uri, and the cropped picture is written to its path, where
		// the screen will look for it.
		picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()), color);
		// Answers with an empty intent, so the screen must read the picture from the output it
		// asked for.
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
		return crop;
	}

	/**
	 * Runs the searching screen with that intent, checks that it hands over to the result list,
	 * and starts the list with the very intent it sent.
	 */
	static ProductImageListActivity results(Intent searching) {
		SearchingActivity s = start(SearchingActivity.class, searching);
		ProductImageListActivity list = next(s, ProductImageListActivity.class, awaitStarted(s));
		// The size line is filled once results are shown, so a filled line means the list is ready
		// to read.
		waitUntil(() -> list.mSizeTv.getText().length() > 0);
		return list;
	}

	/**
	 * Asserts the intent targets cls before starting cls with it, so a wrong hand-over fails here
	 * and not in a later step.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/**
	 * A search takes only a file name, resolved inside files(); Color.BLUE, for example, gives
	 * s-16776961.jpg.
	 */
	static ProductImageListActivity search(int color) throws Exception {
		String name = "s" + color + ".jpg";
		picture(new File(files(), name), color);
		return results(new Intent().putExtra("fileName", name));
	}

	/**
	 * fname of the result row at i; row 0 is the best match.
	 */
	static Object row(ProductImageListActivity list, int i) {
		return list.datas.get(i).get("fname");
	}

	@Test
	public void shotIsCroppedKeptAndSearched() throws Exception {
		IndexActivity index = start(IndexActivity.class);
		click(index, R.id.takePhotoIv);
		TakePhotoActivity take = next(index, TakePhotoActivity.class);
		// Before any shot is kept, the history button shows the ico_xc resource.
		assertEquals(R.drawable.ico_xc, shadowOf(take.historyIv.getDrawable()).getCreatedFromResId());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) take.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		// Firing surfaceCreated by hand is what makes the screen open a camera.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		click(take, R.id.switchIv);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("切换摄像头", ShadowToast.getTextOfLatestToast());
		click(take, R.id.flashIv);
		assertEquals(R.drawable.ico_flash, shadowOf(take.flashIv.getDrawable()).getCreatedFromResId());
		click(take, R.id.takeIv);
		// The crop is asked on the shot's own file, so the crop's data path is where the kept
		// picture lies.
		File shot = new File(crop(take, Color.rgb(224, 32, 32)).getData().getPath());
		assertTrue(shot.exists());
		assertEquals(files(), shot.getParentFile());
		Intent searching = awaitStarted(take);
		// The history button now shows the kept picture, 60 pixels wide, in place of its resource.
		assertEquals(60, ((BitmapDrawable) take.historyIv.getDrawable()).getBitmap().getWidth());
		// The kept shot is the only file in the folder, and it is the one passed to the search.
		assertEquals(Arrays.asList(searching.getStringExtra("fileName")), Arrays.asList(files().list()));
		ProductImageListActivity list = results(searching);
		assertEquals("红色水溶花边", row(list, 0));
		// For a red picture, 红色水溶花边 ranks first and the guessed type is 花边.
		assertEquals("对图片的猜测：花边", list.mTypeTv.getText().toString());
		assertEquals("图片大小：60*40", list.mSizeTv.getText().toString());
	}

	@Test
	public void albumPictureGoesToCrop() throws Exception {
		final File picked = picture(new File(files(), "album.jpg"), Color.BLUE);
		// A media store that knows only row 7, the album picture; any other row gives an empty
		// cursor.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(p);
				if (u.getLastPathSegment().equals("7"))
					c.addRow(new Object[] { picked.getPath() });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		TakePhotoActivity take = start(TakePhotoActivity.class);
		click(take, R.id.takeIv); // no camera is open (its surface never came up): the shot does nothing
		click(take, R.id.xcIv);
		// Row 8 has no picture, so nothing goes to crop and the next awaited start is the second
		// album request.
		shadowOf(take).receiveResult(awaitStarted(take), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8"))); // the store has no such picture
		click(take, R.id.xcIv);
		Intent album = awaitStarted(take);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(take).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The album picture is cropped in place and is not copied into files() first.
		assertEquals(picked.getPath(), crop(take, Color.BLUE).getData().getPath());
		assertEquals("蓝色经编面料", row(results(awaitStarted(take)), 0));
	}

	@Test
	public void historyViewerDeletesCropsSearchesAndClears() throws Exception {
		TakePhotoActivity take = start(TakePhotoActivity.class);
		click(take, R.id.historyIv);
		HistoryImageListActivity empty = next(take, HistoryImageListActivity.class);
		// Nothing is kept yet, so the history grid is empty.
		assertEquals(0, empty.gridView.getCount());
		for (int c : new int[] { Color.RED, Color.GREEN, Color.BLUE })
			picture(new File(files(), "h" + c + ".jpg"), c);
		click(take, R.id.historyIv);
		HistoryImageListActivity history = next(take, HistoryImageListActivity.class);
		// The history screen reads the folder when it starts, so the three pictures written after
		// the first visit show on the second.
		assertEquals(3, history.gridView.getCount());
		String first = history.data.get(0);
		// Deleting in the viewer removes the row from the grid and its file from the folder.
		viewer(history, R.id.deleteTv);
		assertEquals(2, history.gridView.getCount());
		assertFalse(new File(first).exists());
		String second = history.data.get(0);
		viewer(history, R.id.searchTv);
		Intent search = awaitStarted(history);
		// Search from the viewer sends the file name, as search() does, and not the full path.
		assertEquals(new File(second).getName(), search.getStringExtra("fileName"));
		viewer(history, R.id.cutTv);
		// The crop rewrites the file with a blue picture, so its search lists 蓝色经编面料 first.
		assertEquals(second, crop(history, Color.rgb(32, 64, 224)).getData().getPath());
		assertEquals("蓝色经编面料", row(results(awaitStarted(history)), 0));
		// right_action clears every kept picture.
		click(history, R.id.right_action);
		assertEquals(0, history.gridView.getCount());
	}

	/**
	 * Opens the large-picture popup on the first row and taps one of its buttons. All thumbnails
	 * must be decoded first so the click sees a full bitmaps array. The large picture must also be
	 * shown before its buttons are tapped.
	 */
	static void viewer(HistoryImageListActivity history, int action) {
		waitUntil(() -> !Arrays.asList(history.bitmaps).contains(null));
		history.gridView.performItemClick(null, 0, 0);
		ImageView shown = (ImageView) history.imageWindow.getContentView().findViewById(R.id.fimg);
		waitUntil(() -> shown.getDrawable() != null);
		tap(history.imageWindow.getContentView().findViewById(action));
	}

	@Test
	public void rankingFollowsThePicture() throws Exception {
		// Green and yellow pictures rank the green and the yellow seed product first.
		assertEquals("绿色网布花边", row(search(Color.rgb(32, 192, 32)), 0));
		assertEquals("黄色刺绣面料", row(search(Color.rgb(240, 224, 32)), 0));
	}

	/** A product row of the approved seed owner, made on the server; answers its fid. */
	static String product(String fields) throws Exception {
		// Sends post "20" with fuserid 1 added to the fields; the same call with type 3 and a fid
		// is what the cleanup below uses to remove a row.
		return post("20", "{\"fuserid\":\"1\"," + fields + "}").get("fid").getAsString();
	}

	@Test
	public void pullFetchesTheNextRowsOfTheSearch() throws Exception {
		List<String> added = new ArrayList<String>();
		try {
			// Five more type 1 products with an image make the white search answer more than one
			// page of 10.
			for (int i = 0; i < 5; i++)
				added.add(product("\"type\":\"1\",\"fname\":\"以图搜图" + i + "\",\"fimage1\":\"/upload/p5.png\""));
			ProductImageListActivity list = search(Color.WHITE);
			assertEquals(10, list.datas.size());
			list.onRefresh(list.productList); // what the grid calls when pulled up and released
			waitUntil(() -> list.datas.size() > 10);
			Set<Object> fids = new HashSet<Object>();
			for (Map<String, Object> row : list.datas)
				fids.add(row.get("fid"));
			// All fids are distinct, so the next rows did not repeat the first page.
			assertEquals(list.datas.size(), fids.size());
		} finally {
			// Runs in finally, so the added products never stay behind for later tests.
			for (String fid : added)
				product("\"type\":\"3\",\"fid\":\"" + fid + "\"");
		}
	}

	@Test
	public void failedUploadShowsItsErrorAndStopsSearching() throws Exception {
		picture(new File(files(), "f.jpg"), Color.RED);
		// Inside offline the upload fails; the screen shows 图片上传失败 and then 搜索失败, and the wait
		// ends on the last one.
		offline(() -> {
			start(SearchingActivity.class, new Intent().putExtra("fileName", "f.jpg"));
			waitUntil(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertTrue(ShadowToast.showedToast("图片上传失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the searching animation
	}

	@Test
	public void failedPullShowsItsErrorAndStops() throws Exception {
		ProductImageListActivity list = search(Color.WHITE);
		offline(() -> {
			list.productList.setRefreshing(false); // what the grid does when pulled up and released
			list.onRefresh(list.productList);
			waitUntil(() -> ShadowToast.showedToast("图片上传失败"));
			// The failed pull must also take the grid out of its refreshing state.
			waitUntil(() -> !list.productList.isRefreshing());
		});
	}

	@Test
	public void clearWhileThePicturesStillLoad() throws Exception {
		for (int c : new int[] { Color.RED, Color.GREEN })
			picture(new File(files(), "c" + c + ".jpg"), c);
		// Held closed until the grid is cleared; the three tasks waiting on it take up the
		// loader's threads.
		CountDownLatch busy = new CountDownLatch(1);
		HistoryImageListActivity history;
		try {
			for (int i = 0; i < 3; i++) // the loader's threads are busy: the grid's pictures wait for them
				ImageLoadUtil.POOL.execute(() -> {
					try {
						busy.await();
					} catch (InterruptedException e) {
					}
				});
			TakePhotoActivity take = start(TakePhotoActivity.class);
			click(take, R.id.historyIv);
			history = next(take, HistoryImageListActivity.class);
			waitUntil(() -> history.gridView.getChildCount() == 2);
			// Clears while both pictures are still queued behind the blocked tasks.
			click(history, R.id.right_action);
		} finally {
			// Always released, so the loader's threads are free for later tests even when an
			// assertion fails.
			busy.countDown();
		}
		ProductTestBase.settle(); // the pictures reach a grid that no longer has them
		// The late pictures bring no rows back.
		assertEquals(0, history.gridView.getCount());
	}
}
