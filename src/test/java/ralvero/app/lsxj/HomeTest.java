/*
 * Covers the launch path through SplashActivity, the tab shell of IndexActivity, the version
 * check, the user tab, AboutActivity and the upgrade of an old database, all against the stub
 * server. home() marks the first visit as done before building the screen, so no guide overlay
 * holds back its version check. tab() clicks and then drains the main looper, so the tab change
 * has run before currentTab reads it. Dialogs are found through ShadowDialog's record of every
 * dialog shown. Tests that call server.setVersion reset it to "1", "0" in finally, so the tests
 * that follow see no newer version.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.db.HistoryBean;
import com.db.HistoryDB;
import com.db.LoginBean;
import com.db.TypeBean;
import com.db.TypeDB;
import com.db.UserDB;
import com.util.MyApplication;
import com.util.Preferences;
import com.util.UpdateAppUtil;
import com.view.CustomDialog;
import com.view.CustomDialog_1;
import com.view.ProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Start, home shell, version check, user tab, about; the tab gating and the database upgrade. */
public class HomeTest extends AppTestBase {

	/**
	 * The shared Preferences instance of the test application, read and written by the screens
	 * under test.
	 */
	private static Preferences prefs() {
		return Preferences.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The home screen after the first visit (no guide overlay). */
	private static ActivityController<IndexActivity> home() {
		prefs().saveBool("index_first", true);
		// setup takes the screen through create, start and resume, so its start-up work, including
		// the version check, begins here.
		return Robolectric.buildActivity(IndexActivity.class).setup();
	}

	private static void tab(IndexActivity index, int id) {
		click(index, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int currentTab(IndexActivity index) {
		return ((TabHost) index.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	/**
	 * Stores fid 1 in UserDB as the saved user that SplashActivity and IndexActivity read back.
	 */
	private static void storeUser(String account, String fpasswd, String fcompany) {
		LoginBean u = new LoginBean();
		u.setFid("1");
		u.setFaccount(account);
		u.setFpasswd(fpasswd);
		u.setFcompany(fcompany);
		UserDB.getInstance(RuntimeEnvironment.getApplication()).save(u);
	}

	/** A dialog of that class that was shown (and still is, when showing). */
	private static Dialog shown(Class<?> cls, boolean showing) {
		// Returns the first match in the order shown. With showing false a dismissed dialog still
		// counts, which is how awaitDownloadRefused reaches the progress dialog after it closed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (cls.isInstance(d) && (d.isShowing() || !showing))
				return d;
		return null;
	}

	private static Dialog awaitDialog(Class<?> cls) {
		// The poll's answer is not kept, so the dialog is looked up once more after the wait.
		waitUntil(() -> shown(cls, true) != null);
		return shown(cls, true);
	}

	/** The download ran to 100% in the progress dialog; the file, not this app signed alike, was deleted. */
	private static void awaitDownloadRefused(IndexActivity act) {
		waitUntil(() -> "下载异常！".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) shown(ProgressDialog.class, false);
		assertEquals("100%", progress.progressTv.getText().toString());
		assertFalse(progress.isShowing());
		assertFalse(act.getFileStreamPath(UpdateAppUtil.UPDATE_SAVENAME).exists());
	}

	@Test
	public void storedUserLogsInAgainThenHome() {
		// Marks the guide pages as seen, so the splash goes straight on to IndexActivity.
		prefs().saveBool("into_first", true);
		// The stored password is the hash the stub server accepts for 123456; the old company name
		// is there to be replaced by the server's.
		storeUser("13800000001", AccountTest.MD5_123456, "旧名称");
		SplashActivity splash = start(SplashActivity.class);
		// The splash moves on from a delayed step, which runs only once the main looper's clock
		// has been moved on by two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
		assertEquals("苏州蕾丝坊织造有限公司", UserDB.getInstance(splash).get().getFcompany());
	}

	@Test
	public void storedUserRefusedIsRemovedThenHome() {
		prefs().saveBool("into_first", true);
		// The server refuses this stored password: the splash still opens the home screen, but it
		// shows the error and deletes the stored user.
		storeUser("13800000001", "0123", "");
		SplashActivity splash = start(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(UserDB.getInstance(splash).get());
	}

	/** Tabs 2–4 fall back to home while logged out, and open once a login in another screen is seen (onRestart). */
	@Test
	public void tabGatingFollowsLogin() {
		ActivityController<IndexActivity> c = home();
		IndexActivity index = c.get();
		// While logged out, each of the three tabs leaves the current tab at 0.
		for (int id : new int[] { R.id.talkLl, R.id.messageLl, R.id.centerLl }) {
			tab(index, id);
			assertEquals(0, currentTab(index));
		}
		// Drains the started-activity queue filled by the refused tab clicks.
		while (shadowOf(index).getNextStartedActivity() != null)
			;
		login("13800000002", "123456");
		// The controller walks the stopped screen back through onRestart, where the new login is
		// picked up.
		c.pause().stop().restart().start().resume();
		tab(index, R.id.messageLl);
		// Tab index 2 belongs to the message tab.
		assertEquals(2, currentTab(index));
	}

	@Test
	public void broadcastsShowTheDotsAndOpeningTheTabClearsThem() {
		login("13800000002", "123456");
		IndexActivity index = home().get();
		int[][] pairs = { { R.id.talkTip, R.id.talkLl }, { R.id.messageTip, R.id.messageLl } };
		String[] actions = { "talk_action", "message_action" };
		for (int i = 0; i < 2; i++) {
			// Each broadcast action shows its tab's dot; opening that tab then hides the dot again
			// as INVISIBLE.
			index.sendBroadcast(new Intent(actions[i]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, index.findViewById(pairs[i][0]).getVisibility());
			tab(index, pairs[i][1]);
			assertEquals(View.INVISIBLE, index.findViewById(pairs[i][0]).getVisibility());
		}
	}

	@Test
	public void guideStepsThroughThenChecksVersion() {
		// Version 2 is newer than the running 1.0, so the check offers an update once it is
		// allowed to run.
		server.setVersion("2", "0");
		try {
			// Built without home(), so index_first is unset and the guide overlay is added to the
			// window.
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
			ShadowWindowManagerImpl wm = Shadow.extract(index.getWindowManager());
			View guide = null;
			// The overlay is a separate view in the window manager, found by the text of its first
			// step.
			for (View v : wm.getViews())
				if (Launcher.texts(v).contains("点击首页菜单"))
					guide = v;
			tap(guide);
			assertTrue(Launcher.texts(guide).contains("拍照找花"));
			// After the first tap the guide is on its second step, and the version dialog has
			// still not been shown.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shown(CustomDialog.class, false));
			tap(guide);
			// The second tap ends the guide: the flag is saved, the overlay is removed, and the
			// held-back version check then shows its dialog.
			assertTrue(prefs().getBool("index_first"));
			assertFalse(wm.getViews().contains(guide));
			awaitDialog(CustomDialog.class);
		} finally {
			server.setVersion("1", "0");
		}
	}

	@Test
	public void turnedHomeLeavesOnlyItselfAmongTheOpenScreens() {
		ActivityController<IndexActivity> c = home();
		c.recreate(); // the phone is turned
		// After recreate, the application's acts list holds only the new instance, so the
		// destroyed one was taken out of it.
		assertEquals(Arrays.asList(c.get()), ((MyApplication) c.get().getApplication()).acts);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		IndexActivity index = home().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出蕾丝小姐", ShadowToast.getTextOfLatestToast());
		// Moving the first press 2.5 seconds into the past puts it outside the two-second window.
		// The next press therefore counts as a new first press and shows the toast again, and the
		// third press comes within the window and finishes the screen.
		index.exitTime -= 2500;
		ShadowToast.reset();
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出蕾丝小姐", ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(index.isFinishing());
	}

	@Test
	public void newerOptionalVersionDownloadsAndRefusesAForeignFile() {
		// With "0" as the second value, the check shows CustomDialog, whose negative button
		// dismisses it.
		server.setVersion("2", "0");
		try {
			IndexActivity index = home().get();
			Dialog d = awaitDialog(CustomDialog.class);
			assertTrue(Launcher.texts(d.getWindow().getDecorView()).contains("发现新版本 2\n修复了一些问题"));
			tap(d.findViewById(R.id.negativeView));
			assertFalse(d.isShowing());

			// A second home screen runs the check again, and this time the positive button starts
			// the download.
			index = home().get();
			tap(awaitDialog(CustomDialog.class).findViewById(R.id.positiveView));
			awaitDownloadRefused(index);
		} finally {
			server.setVersion("1", "0");
		}
	}

	@Test
	public void newerForcedVersionShowsOneButton() {
		// With "1" as the second value, the check shows CustomDialog_1 instead, which cannot be
		// cancelled.
		server.setVersion("2", "1");
		try {
			home();
			Dialog d = awaitDialog(CustomDialog_1.class);
			assertFalse(shadowOf(d).isCancelable());
		} finally {
			server.setVersion("1", "0");
		}
	}

	@Test
	public void userTab() {
		String acc = AccountTest.newAccount(); // no company yet
		login(acc, "123456");
		IndexActivity index = home().get();
		tab(index, R.id.centerLl);
		assertEquals(acc, ((TextView) index.findViewById(R.id.faccountTv)).getText().toString());
		TextView company = (TextView) index.findViewById(R.id.fcompanyTv);
		assertEquals("", company.getText().toString());

		tap(company);
		// The company field is edited in EditActivity, started for a result with flag "fname".
		Intent editIntent = shadowOf(index).getNextStartedActivityForResult().intent;
		assertEquals("fname", editIntent.getStringExtra("flag"));
		EditActivity edit = start(EditActivity.class, editIntent);
		assertEquals("", ((TextView) edit.findViewById(R.id.content)).getText().toString());
		type(edit, R.id.content, "新公司!");
		// The exclamation mark fails the field's check, so the edit screen stays open.
		AccountTest.expectToast(edit, R.id.right_action, "姓名只能由中英文字母数字组成");
		assertFalse(edit.isFinishing());
		type(edit, R.id.content, "新公司");
		click(edit, R.id.right_action);
		// Hands the edit screen's result back to the user tab as the system would, which updates
		// the shown company.
		shadowOf(index).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitUntil(() -> company.getText().toString().equals("新公司"));
		assertEquals("新公司", UserDB.getInstance(index).get().getFcompany());
		// Logging in again on the server with the same account returns the new company, so the
		// change reached the server as well as UserDB.
		assertEquals("新公司", post("02", "{\"faccount\":\"" + acc + "\",\"fpasswd\":\"" + AccountTest.MD5_123456 + "\"}").get("fcompany").getAsString());

		click(index, R.id.logoutBt);
		// Logout deletes the stored user and opens LoginActivity.
		assertNull(UserDB.getInstance(index).get());
		assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoUpdateSwitchSkipsTheDialog() {
		login("13800000002", "123456");
		// The first-visit guide holds this screen's own version check back.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		tab(index, R.id.centerLl);
		// The switch stores auto_update as true.
		click(index, R.id.autoSw);
		assertTrue(prefs().getBool("auto_update"));
		server.setVersion("2", "1");
		try {
			AboutActivity about = start(AboutActivity.class);
			click(about, R.id.updateLl);
			// With auto update on, a forced version found from AboutActivity downloads at once.
			// The progress dialog and the refusal are checked through the home screen, and no
			// forced-update dialog was ever shown.
			awaitDownloadRefused(index);
			assertNull(shown(CustomDialog_1.class, false));
		} finally {
			server.setVersion("1", "0");
		}
	}

	@Test
	public void about() {
		AboutActivity about = start(AboutActivity.class);
		// The running version 1.0 matches the server's, so the update check answers with a toast.
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.currentTv)).getText().toString());
		AccountTest.expectToast(about, R.id.updateLl, "已是最新版本");
		click(about, R.id.agreementLl);
		Intent page = shadowOf(about).getNextStartedActivity();
		// The agreement and disclaimer pages are the server's address plus a fixed path, handed to
		// the web screen as the url extra.
		assertEquals(server.url() + "/rule.html", page.getStringExtra("url"));
		ChatWapActivity wap = start(ChatWapActivity.class, page);
		assertEquals(server.url() + "/rule.html", shadowOf((WebView) wap.findViewById(R.id.jrtt_webview)).getLastLoadedUrl());
		click(about, R.id.disclaimerLl);
		assertEquals(server.url() + "/disclaimer.html", shadowOf(about).getNextStartedActivity().getStringExtra("url"));

		// One history row and one type are stored, so the clear button has something to remove
		// from both tables.
		HistoryDB.getInstance(about).save(new HistoryBean("红色花边"));
		new TypeDB(about).insert(new ArrayList<Object>(Arrays.asList(new TypeBean("1", "0", "花边"))));
		AccountTest.expectToast(about, R.id.clearLl, "清理成功");
		assertTrue(HistoryDB.getInstance(about).list().isEmpty());
		assertTrue(new TypeDB(about).list("0").isEmpty());
	}

	/** An install with the first schema gains the later columns and tables on its next open. */
	@Test
	public void oldDatabaseIsUpgraded() {
		// Writes db_name directly with the first schema at version 1, before UserDB first opens
		// it, so its upgrade path runs on that file.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db_name"), null);
		old.execSQL("create table user(fid integer primary key, cid integer, faccount varchar2(12),"
				+ " fpasswd varchar2(64), ftoken varchar2(128), fimg varchar2(200), fcompany varchar2(64))");
		old.execSQL("create table search_history(fname varchar(200))");
		old.execSQL("create table userinfo(faccount varchar2(12), fimg varchar2(200), fcompany varchar2(64))");
		old.execSQL("insert into user(fid, faccount) values(5, '13800000005')");
		old.setVersion(1);
		old.close();

		UserDB db = UserDB.getInstance(RuntimeEnvironment.getApplication());
		// The row written under the old schema survives the upgrade.
		assertEquals("13800000005", db.get().getFaccount());
		LoginBean u = db.get();
		// frong and cstate are columns the old user table lacked; saving them and reading them
		// back shows they were added.
		u.setFrong("lsxj_5");
		u.setCstate("1");
		db.save(u);
		assertEquals("lsxj_5", db.get().getFrong());
		assertEquals("1", db.get().getCstate());
		// The types table did not exist in the old file; a successful insert and list shows it was
		// created.
		new TypeDB(RuntimeEnvironment.getApplication()).insert(new ArrayList<Object>(Arrays.asList(new TypeBean("1", "0", "花边"))));
		assertEquals(1, new TypeDB(RuntimeEnvironment.getApplication()).list("0").size());
	}
}
