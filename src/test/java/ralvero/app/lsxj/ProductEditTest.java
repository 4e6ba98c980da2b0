/*
 * Drives ProductEditActivity, the product form with four picture slots. It fills the form from an
 * existing product or from a path extra, fills slots through the album, the camera and the viewer,
 * and saves. save() clicks the save action and returns the next toast, so each check reads the
 * form's first refusal or 保存成功; saved rows are read back from the server with post "21". Pictures
 * come from ProductTestBase: the album reads Media, the camera copies a file where the capture
 * intent asks, and settle() waits for decoding.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.image.select.ImgFileListActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductEditTest extends ProductTestBase {

	/**
	 * Slot i is child i of imgGv, and its news_img shows the picture or the empty slot.
	 */
	static ImageView slot(ProductEditActivity act, int i) {
		return (ImageView) ((GridView) act.findViewById(R.id.imgGv)).getChildAt(i).findViewById(R.id.news_img);
	}

	/**
	 * A slot counts as filled when its cancleBt is visible.
	 */
	static boolean filled(ProductEditActivity act, int i) {
		return ((GridView) act.findViewById(R.id.imgGv)).getChildAt(i).findViewById(R.id.cancleBt).getVisibility() == View.VISIBLE;
	}

	/**
	 * With extra null the form starts empty; setup takes the screen up to resumed.
	 */
	static ActivityController<ProductEditActivity> edit(String extra, String value) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ProductEditActivity.class);
		return Robolectric.buildActivity(ProductEditActivity.class, extra == null ? in : in.putExtra(extra, value)).setup();
	}

	/** The album: picks all its pictures and hands them to the (singleTask) edit screen. */
	static void album(ActivityController<ProductEditActivity> c, int slot) {
		tap(slot(c.get(), slot));
		sheet("相册");
		ImgFileListActivity album = next(c.get(), ImgFileListActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			shadowOf(grid).performItemClick(i);
		click(album, R.id.right_action);
		// The album ends by starting the edit screen again, and delivering that intent to the same
		// instance plays singleTask, so the picked paths arrive through onNewIntent.
		c.newIntent(shadowOf(album).getNextStartedActivity());
		settle();
	}

	static String save(ProductEditActivity act) {
		// Cleared so that the wait below sees only this save's toast.
		ShadowToast.reset();
		click(act, R.id.right_action);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void existingProductIsFilledAndSavedWithPicturesFromAlbumAndCamera() throws Exception {
		login(OWNER, "123456");
		String fid = post("20", "{type:'1',fuserid:'1',fname:'编辑测试花边',fmodel:'ED-1',ftype:'1',fclass:'11',fcomponent:'锦纶',"
				+ "fweight:'90',funit:'克/米',fwidth:'4',fmoq:'200',fabout:'测试',fimage1:'/upload/p1.png'}").get("fid").getAsString();
		// Kept in made so that deleteMade removes it after the test.
		made.add(fid);
		ActivityController<ProductEditActivity> c = edit("fid", fid);
		final ProductEditActivity act = c.get();
		// The form loads the product in the background, so this waits for the loaded name before
		// the other fields are read.
		waitUntil(() -> text(act, R.id.nameEt).equals("编辑测试花边"));
		assertEquals("ED-1|花边水溶花边|锦纶|90|克/米|4|200|测试", String.join("|", text(act, R.id.modelEt), text(act, R.id.typeTv),
				text(act, R.id.compomentTv), text(act, R.id.weightEt), text(act, R.id.unitTv), text(act, R.id.widthEt),
				text(act, R.id.moqEt), text(act, R.id.aboutEt)));
		waitUntil(() -> { // ImageLoader hands its answers over 100 ms later
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// -1 means the drawable did not come from a resource, so the loaded picture has
			// replaced the placeholder.
			return shadowOf(slot(act, 0).getDrawable()).getCreatedFromResId() == -1;
		});
		// Two album pictures, rows 0 and 1 of Media.
		Media.add(picture(100, false));
		Media.add(picture(120, false));
		album(c, 1); // several at once: slots 1 and 2
		tap(slot(act, 3));
		sheet("拍照");
		// The camera fills slot 3, next to the album's slots 1 and 2.
		camera(act, picture(140, false));
		settle();
		assertTrue(filled(act, 1) && filled(act, 2) && filled(act, 3));
		// the viewer opens on slot 2 and deletes it
		tap(slot(act, 2));
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.imageViewpager);
		// The viewer pages over the four slots, so slot 2 is page 2, labelled 3 / 4.
		assertEquals(2, pager.getCurrentItem());
		// The pager keeps several pages as children, and only the one that shows 3 / 4 is slot 2.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (find(pager.getChildAt(i), "3 / 4") != null)
				tap(pager.getChildAt(i).findViewById(R.id.deleteTv));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!filled(act, 2));
		assertEquals("保存成功", save(act));
		JsonObject row = post("21", "{fid:'" + fid + "'}");
		// Slot 0 keeps its stored path, the new pictures of slots 1 and 3 are uploaded, and the
		// deleted slot 2 saves as an empty string.
		assertEquals("/upload/p1.png", row.get("fimage1").getAsString());
		assertTrue(row.get("fimage2").getAsString().startsWith("/upload/u"));
		assertEquals("", row.get("fimage3").getAsString());
		assertTrue(row.get("fimage4").getAsString().startsWith("/upload/u"));
	}

	@Test
	public void saveChecksMainImageModelNameTypeComponentInOrder() throws Exception {
		login(OWNER, "123456");
		ProductEditActivity act = edit(null, null).get();
		// The first check is the main image in slot 0.
		assertEquals("请选择产品主图", save(act));
		tap(slot(act, 0));
		sheet("拍照");
		camera(act, picture(1600, true)); // over the size limit once encoded
		settle();
		// The oversized picture is refused and leaves slot 0 empty.
		assertEquals("图片过大", ShadowToast.getTextOfLatestToast());
		assertTrue(!filled(act, 0));
		assertEquals("请选择产品主图", save(act));
		tap(slot(act, 0));
		sheet("拍照");
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // no shot taken
		settle();
		assertTrue(!filled(act, 0));
		tap(slot(act, 0));
		sheet("拍照");
		camera(act, picture(100, false));
		settle();
		// Then come model, name, type and component in that order, each message showing once the
		// field before it is filled.
		assertEquals("请填写产品型号", save(act));
		type(act, R.id.modelEt, "LS-1001");
		assertEquals("请填写产品名称", save(act));
		type(act, R.id.nameEt, "红色水溶花边");
		assertEquals("请选择产品类型", save(act));
		click(act, R.id.typeLl);
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "面料") != null);
		ShadowDialog.getLatestDialog().onBackPressed(); // closed without a choice
		// Closing the type dialog without a choice leaves the type unset.
		assertEquals("请选择产品类型", save(act));
		click(act, R.id.typeLl);
		sheet("面料");
		sheet("刺绣面料");
		// A type needs both levels, and typeTv shows them joined by a space.
		assertEquals("面料 刺绣面料", text(act, R.id.typeTv));
		assertEquals("请选择产品成分", save(act));
		type(act, R.id.compomentEt, "真丝");
		click(act, R.id.unitLl);
		sheet("克/平方米");
		assertEquals("克/平方米", text(act, R.id.unitTv));
		// the server's refusals: model taken (-10), then name taken (-9)
		assertEquals("产品型号已存在", save(act));
		type(act, R.id.modelEt, "CK-9");
		assertEquals("产品名称已存在", save(act));
		// A refused save leaves the form open.
		assertTrue(!act.isFinishing());
	}

	@Test
	public void unapprovedCompanyIsRefused() throws Exception {
		// This account's company is not approved; every field is filled, so the only refusal left
		// is the server's.
		login("13800000002", "123456");
		// The path extra fills the main image.
		ProductEditActivity act = edit("path", picture(100, false)).get();
		settle();
		type(act, R.id.modelEt, "UA-1");
		type(act, R.id.nameEt, "未审核花边");
		click(act, R.id.typeLl);
		sheet("花边");
		sheet("网布花边");
		click(act, R.id.compomentTv);
		sheet("棉");
		assertEquals("您的企业资料还未审核通过", save(act));
	}

	@Test
	public void uploadedPathsGoToTheirSlots() throws Exception {
		login(OWNER, "123456");
		// The path extra fills slot 0.
		ActivityController<ProductEditActivity> c = edit("path", picture(100, false));
		ProductEditActivity act = c.get();
		Media.add(picture(130, false));
		// One picture goes into slot 3.
		album(c, 3);
		// Empties the album, so the next pick brings only the two new pictures.
		Media.files.clear();
		Media.add(picture(110, false));
		Media.add(picture(1600, true)); // over the size limit once encoded
		album(c, 2); // slots 2 and 3, whose picture is refused; slot 1 stays empty
		assertTrue(filled(act, 2) && !filled(act, 3));
		type(act, R.id.modelEt, "UP-1");
		type(act, R.id.nameEt, "分槽花边");
		click(act, R.id.typeLl);
		sheet("花边");
		sheet("水溶花边");
		type(act, R.id.compomentEt, "棉");
		assertEquals("保存成功", save(act));
		JsonObject row = post("21", "{fid:'" + madeNamed("分槽花边") + "'}");
		// Slots 0 to 3 map to fimage1 to fimage4: uploaded, empty, uploaded, empty.
		assertTrue(row.get("fimage1").getAsString().startsWith("/upload/u"));
		assertEquals("", row.get("fimage2").getAsString());
		assertTrue(row.get("fimage3").getAsString().startsWith("/upload/u"));
		assertEquals("", row.get("fimage4").getAsString());
	}

	@Test
	public void listsThatCannotLoadCloseTheirLoadingDialog() throws Exception {
		login(OWNER, "123456");
		ProductEditActivity act = edit(null, null).get();
		// Offline, each list's load fails with the timeout toast and must close its loading
		// dialog.
		offline(() -> {
			for (int id : new int[] { R.id.compomentTv, R.id.typeLl }) {
				// Reset so that the wait sees only this click's toast.
				ShadowToast.reset();
				click(act, id);
				waitUntil(() -> "连接超时，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
				// Lets the main thread run what the failure posted before the dialog is checked.
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在加载...
			}
		});
	}
}
