/*
 * Drives the account screens through the real activities against the stub server. Fields are typed
 * and buttons clicked, and each step is checked by the toast it produces or the screen it starts.
 * newAccount makes a throwaway account straight through the server's tasks 01 and 03, so tests
 * that change a password never touch the seed accounts. The screens check their fields in a fixed
 * order, so each test fills one field at a time to walk through every message before the server
 * answers.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.volley.NetworkDispatcher;
import com.db.UserDB;
import com.util.Preferences;
import com.view.PasswordEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in, register, forgot password, change password, and the error texts that reach the user. */
public class AccountTest extends AppTestBase {

	static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	/** A fresh account on the server (password 123456), made as the register screen does. */
	protected static String newAccount() {
		// Puts eight zero-padded digits from the clock after 139, so a remainder of 4567 gives
		// 13900004567 and the number always has 11 digits. The 01 call gets a code issued, which
		// lastCode reads back for the 03 call.
		String acc = String.format("139%08d", System.nanoTime() % 100000000);
		post("01", "{\"faccount\":\"" + acc + "\",\"ftype\":\"1\"}");
		post("03", "{\"faccount\":\"" + acc + "\",\"fcode\":\"" + server.lastCode(acc) + "\",\"fpasswd\":\"" + MD5_123456 + "\"}");
		return acc;
	}

	protected static void password(Activity act, int id, String text) {
		((PasswordEditText) act.findViewById(id)).getEditText().setText(text);
	}

	/** Clicks and waits for the toast the click leads to. */
	protected static void expectToast(Activity act, int id, String text) {
		// Cleared first so a matching toast left over from an earlier step can't end the wait at
		// once.
		ShadowToast.reset();
		click(act, id);
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static LoginActivity tryLogin(String account, String password) {
		LoginActivity act = start(LoginActivity.class);
		type(act, R.id.faccount, account);
		password(act, R.id.fpasswd, password);
		return act;
	}

	/** The app's request threads now running, in all the tests' apps so far. */
	static long requestThreads() {
		// Counts live Volley NetworkDispatcher threads in the whole JVM. Apps from earlier tests
		// keep theirs, so callers compare a count taken before with one taken after.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	@Test
	public void logIn() {
		long before = requestThreads();
		LoginActivity act = tryLogin("", "");
		// The checks come in the screen's order: empty account, then empty password, then the
		// server's refusal, after which no user is stored.
		expectToast(act, R.id.loginBt, "手机号码不能为空");
		type(act, R.id.faccount, "13800000002");
		expectToast(act, R.id.loginBt, "密码不能为空");
		password(act, R.id.fpasswd, "654321");
		expectToast(act, R.id.loginBt, "账号或密码错误");
		assertNull(UserDB.getInstance(act).get());
		password(act, R.id.fpasswd, "123456");
		click(act, R.id.loginBt);
		assertEquals(IndexActivity.class.getName(), awaitStarted(act).getComponent().getClassName());
		assertEquals("2", UserDB.getInstance(act).get().getFid());
		// A fresh login screen shows the account of the last successful login.
		assertEquals("13800000002", ((android.widget.TextView) start(LoginActivity.class).findViewById(R.id.faccount)).getText().toString());

		// With from=wap the account is already filled in from that saved login, so only the
		// password is typed. The screen finishes with result code 0 and starts nothing.
		LoginActivity wap = start(LoginActivity.class, new Intent().putExtra("from", "wap"));
		password(wap, R.id.fpasswd, "123456");
		click(wap, R.id.loginBt);
		waitUntil(wap::isFinishing);
		assertEquals(0, shadowOf(wap).getResultCode());
		assertNull(shadowOf(wap).getNextStartedActivity());
		// A Volley queue runs four dispatcher threads by default, so exactly four new threads
		// means a single queue was created.
		assertEquals(4, requestThreads() - before); // the three logins went through one queue
	}

	@Test
	public void register() {
		// A 137 number from the clock, kept apart from newAccount's 139 numbers.
		String acc = String.format("137%08d", System.nanoTime() % 100000000);
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.registTv);
		Intent regIntent = shadowOf(login).getNextStartedActivity();
		RegistActivity act = start(RegistActivity.class, regIntent);
		type(act, R.id.faccount, acc);
		expectToast(act, R.id.codeBt, "验证码已下发，请耐心等待！");
		Button codeBt = (Button) act.findViewById(R.id.codeBt);
		// The code button turns into a countdown from 120 seconds, ticking once per second of
		// main-looper time.
		assertEquals("120 秒", codeBt.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119 秒", codeBt.getText().toString());

		password(act, R.id.fpasswd, "abc");
		expectToast(act, R.id.registBt, "密码为6-16位字母或数字");
		password(act, R.id.fpasswd, "abc123");
		type(act, R.id.fcode, "12a");
		expectToast(act, R.id.registBt, "请输入验证码");
		String code = server.lastCode(acc);
		// Picks a code certain to differ from the one sent, so the server answers with the
		// wrong-code text.
		type(act, R.id.fcode, code.equals("000000") ? "111111" : "000000");
		// The agreement box starts ticked: the first click clears it and the second ticks it
		// again.
		click(act, R.id.readIv);
		expectToast(act, R.id.registBt, "请先阅读并同意用户协议");
		click(act, R.id.readIv);
		expectToast(act, R.id.registBt, "验证码错误");
		type(act, R.id.fcode, code);
		expectToast(act, R.id.registBt, "注册成功");
		assertTrue(act.isFinishing());

		// Hands the register screen's result to the login screen as the system would. The login
		// screen then goes on to the home screen with the new account stored.
		shadowOf(login).receiveResult(regIntent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		assertEquals(IndexActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertEquals(acc, UserDB.getInstance(login).get().getFaccount());
	}

	@Test
	public void forgotPassword() {
		String acc = newAccount();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forgetTv);
		PassActivity act = next(login, PassActivity.class);
		type(act, R.id.faccount, "13700000000");
		expectToast(act, R.id.codeBt, "账号不存在");
		type(act, R.id.faccount, acc);
		expectToast(act, R.id.codeBt, "验证码已下发，请耐心等待！");
		type(act, R.id.fcode, server.lastCode(acc));
		password(act, R.id.fnewpass, "abc654");
		password(act, R.id.frepass, "abc654");
		expectToast(act, R.id.setBt, "密码重置成功");
		assertTrue(act.isFinishing());

		// The old password now fails and the new one logs in.
		expectToast(tryLogin(acc, "123456"), R.id.loginBt, "账号或密码错误");
		login(acc, "abc654");
	}

	@Test
	public void changePassword() {
		String acc = newAccount();
		login(acc, "123456");
		SetPassActivity act = start(SetPassActivity.class);
		expectToast(act, R.id.right_action, "原密码不能为空");
		password(act, R.id.oldpwd, "654321");
		expectToast(act, R.id.right_action, "新密码不能为空");
		password(act, R.id.newpwd, "abc");
		expectToast(act, R.id.right_action, "密码为6-16位字母或数字");
		password(act, R.id.newpwd, "abc654");
		password(act, R.id.repwd, "abc655");
		expectToast(act, R.id.right_action, "两次输入的密码不一致");
		password(act, R.id.repwd, "abc654");
		expectToast(act, R.id.right_action, "旧密码不正确");
		password(act, R.id.oldpwd, "123456");
		expectToast(act, R.id.right_action, "修改成功");
		assertTrue(act.isFinishing());

		// A new start logs in again by itself, now with the new password.
		Preferences.getInstance(act).saveBool("into_first", true);
		SplashActivity splash = start(SplashActivity.class);
		// Advances main-looper time by two seconds so the splash's delayed step runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
		assertEquals(acc, UserDB.getInstance(splash).get().getFaccount());
	}

	/** Server refusals reach the user as ErrorCode's texts: a taken account, a code never sent. */
	@Test
	public void errorTextsReachTheUser() {
		RegistActivity act = start(RegistActivity.class);
		type(act, R.id.faccount, "13800000001");
		// 13800000001 is a seed account, so asking for a code is refused. 13600000000 never had a
		// code sent, so registering with any code is refused.
		expectToast(act, R.id.codeBt, "账号已被注册");
		type(act, R.id.faccount, "13600000000");
		password(act, R.id.fpasswd, "abc123");
		type(act, R.id.fcode, "123456");
		expectToast(act, R.id.registBt, "验证码已失效");
	}
}
