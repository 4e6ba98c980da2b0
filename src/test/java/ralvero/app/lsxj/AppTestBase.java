/*
 * Shared set-up for every test. One stub server is started on any free port, and the static block
 * puts its address in system properties so it is there before any app class reads it. Before each
 * test the app's static singletons are cleared so nothing carries over from the last test. The
 * helpers drive the app as a user would and wait by pumping the main looper, where Volley delivers
 * answers; post talks to the stub server directly for set-up and checks.
 */
package ralvero.app.lsxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.db.HistoryDB;
import com.db.LoginBean;
import com.db.UserDB;
import com.db.UserInfoDB;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.util.CommonUtil;
import com.util.Preferences;
import com.view.PasswordEditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The app against one stub server for the whole run, set before the app's classes read its address. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StubServer server = StubServer.start(0);
	static {
		System.setProperty("lsxj.host_ip", server.url());
		System.setProperty("lsxj.img_show_url", server.url());
	}

	/** The app's singletons would keep the last test's context, databases and loading dialog. */
	@Before
	public void resetApp() throws Exception {
		LoginBean.bean = null;
		UserDB.udb = null;
		UserInfoDB.udb = null;
		HistoryDB.udb = null;
		Preferences.instance = null;
		// CommonUtil's instance field is reached by reflection; getDeclaredField with
		// setAccessible works whatever its access.
		Field pd = CommonUtil.class.getDeclaredField("instance");
		pd.setAccessible(true);
		pd.set(null, null);
	}

	/** Sends one task straight to the stub server (to set up or read back rows); answers the first row. */
	protected static JsonObject post(String task, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/data.html").openConnection();
			c.setDoOutput(true);
			// Wraps the body as a one-element array under the task, so task 07 with {"fid":"1"}
			// sends {"task":"07","body":[{"fid":"1"}]}. The answer's body array is read the same
			// way and its first entry returned.
			c.getOutputStream().write(("{\"task\":\"" + task + "\",\"body\":[" + body + "]}").getBytes("UTF-8"));
			String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
			return new Gson().fromJson(answer, JsonObject.class).getAsJsonArray("body").get(0).getAsJsonObject();
		} catch (Exception e) {
			// Any failure, including a reply with no body rows, becomes an AssertionError so the
			// test fails at this call.
			throw new AssertionError(e);
		}
	}

	protected interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the network down: every connection goes to a closed port. */
	protected static void offline(Steps steps) throws Exception {
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Port 1 on the local host takes no connections, so every connection made through
				// the default selector fails.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			// Restored in finally so a failing step cannot leave later tests offline.
			ProxySelector.setDefault(normal);
		}
	}

	/** Runs the main looper until the condition holds (Volley answers arrive on it), at most 10 s. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// The AssertionError from fail is not an Exception, so it passes through the catch
			// below unwrapped; exceptions thrown by the condition are wrapped.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				shadowOf(Looper.getMainLooper()).idle();
				// The short sleep lets Volley's own threads finish and post their answers before
				// the looper is pumped again.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume, so its views are laid out and
		// its listeners set.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** The next screen the activity started, checked and started in turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is seen only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Waits until the activity starts another one and returns its intent. */
	protected static Intent awaitStarted(final Activity from) {
		final Intent[] found = new Intent[1];
		// A one-slot array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		return found[0];
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		tap(act.findViewById(id));
	}

	/** Taps a view as a user can: only once it is shown. */
	protected static void tap(View v) {
		assertNotNull("no view", v);
		// A hidden view fails here rather than being clicked where no user could reach it.
		assertTrue("not shown", v.isShown());
		v.performClick();
	}

	/** Logs in through the login screen, as a user does. Seed accounts use password 123456. */
	protected static void login(String account, String password) {
		LoginActivity act = start(LoginActivity.class);
		type(act, R.id.faccount, account);
		((PasswordEditText) act.findViewById(R.id.fpasswd)).getEditText().setText(password);
		click(act, R.id.loginBt);
		Intent home = awaitStarted(act);
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		// The cached bean is dropped again, just as resetApp does before each test.
		LoginBean.bean = null;
	}
}
