/*
 * Drives the IMMyself account API against an ImServer on loopback. The server's ports come from
 * the app's imsdk.properties. The server is created once for the class and left running across
 * tests, so account ids are unique per test. setUp re-inits the SDK each time and tearDown logs
 * out. Callbacks arrive through the main looper, so waitFor keeps idling it while polling.
 * LoginCommands.of(server) exposes the server's stored accounts, which tests read or change
 * directly.
 */
package imsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.imsdk.facade.MyselfFacade;
import am.imsdk.facade.SdkSessionManager;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import imserver.ImServer;
import imserver.LoginCommands;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs of issue 5 through IMMyself, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class IMMyselfTest {
	private static final String KEY = "testappkey";
	/**
	 * Incremented on every setUp, so ids stay distinct even when nanoTime repeats modulo 100000.
	 */
	private static int counter;

	/** One stand-in for the class: uids stay unique, as the SDK's stored user maps expect. */
	private static ImServer server;
	private static int imPort;
	private Application app;
	/**
	 * A fresh custom user id per test, used by register and login.
	 */
	private String cid;

	/** Records what an OnActionListener heard: "ok" or the error. */
	static final class Result implements IMMyself.OnActionListener {
		/**
		 * Null until a callback fires. call() waits on this turning non-null.
		 */
		String value;

		@Override
		public void onSuccess() {
			value = "ok";
		}

		@Override
		public void onFailure(String error) {
			value = error;
		}
	}

	@Before
	public void setUp() throws Exception {
		Properties p = new Properties();
		// Path relative to the working directory, so the tests must run from the module root.
		try (FileInputStream in = new FileInputStream("src/main/assets/imsdk.properties")) {
			p.load(in);
		}
		// Only the first test of the class starts the server; stopServer clears it again after the
		// class.
		if (server == null) {
			imPort = Integer.parseInt(p.getProperty("im_port"));
			server = new ImServer(imPort, Integer.parseInt(p.getProperty("http_base").replaceAll(".*:", "")));
			server.start();
		}
		app = RuntimeEnvironment.getApplication();
		// Every test starts from a successful init, so tests that check init failures first need
		// it to have succeeded.
		assertTrue(IMMyself.init(app, KEY, null));
		// For example, nanoTime ending in ...12345 on the third test gives "user12345x3".
		cid = "user" + System.nanoTime() % 100000 + "x" + (++counter);
	}

	@After
	public void tearDown() {
		// Idling after logout lets posted logout work finish before the next test's init.
		IMMyself.logout();
		idle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		server = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 10 ms for up to 10 s, idling the main looper each time so queued callbacks run.
	 * It returns false on timeout or interrupt rather than throwing, and callers assert the
	 * result.
	 */
	private static boolean waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Fails with "no answer" if neither callback fires in time. Otherwise it returns "ok" or the
	 * error text.
	 */
	private String call(java.util.function.Consumer<Result> action) {
		Result r = new Result();
		action.accept(r);
		assertTrue("no answer", waitFor(() -> r.value != null));
		return r.value;
	}

	/**
	 * The id and password must be set before register or login, which read them from IMMyself.
	 */
	private String register(String id, String password) {
		IMMyself.setCustomUserID(id);
		IMMyself.setPassword(password);
		return call(r -> IMMyself.register(10, r));
	}

	private String login(String id, String password) {
		IMMyself.setCustomUserID(id);
		IMMyself.setPassword(password);
		return call(r -> IMMyself.login(10, r));
	}

	@Test
	public void initChecksItsArgumentsAndReloadsTheStoredAccount() {
		// A failing init reports its reason through getLastError.
		assertFalse(IMMyself.init(null, KEY, null));
		assertEquals("context couldn't be null", IMMyself.getLastError());
		assertFalse(IMMyself.init(app, " ", null));
		assertEquals("appKey is illegal", IMMyself.getLastError());
		// A rejected appKey does not replace the one from the earlier successful init.
		assertEquals(KEY, IMMyself.getAppKey());

		assertEquals("ok", register(cid, "pw1"));
		assertEquals(IMMyself.LoginStatus.Logined, IMMyself.getLoginStatus());
		// a fresh start: the settings come back from their file
		IMMyself.logout();
		// Persists cid as the last login, then replaces the in-memory settings so init must load
		// them back from the file. setCustomUserIDOnly puts a different id in place, which init
		// has to overwrite.
		IMAppSettings.getInstance().mLastLoginCustomUserID = cid;
		IMAppSettings.getInstance().saveFile();
		IMAppSettings.newInstance();
		MyselfFacade.setCustomUserIDOnly("someone");
		assertTrue(IMMyself.init(app, KEY, null));
		assertEquals(cid, IMMyself.getCustomUserID());
		// The reloaded account's uid matches the one the server assigned to cid.
		assertEquals(LoginCommands.of(server).find(KEY, cid).uid, IMPrivateMyself.getInstance().getUID());
	}

	@Test
	public void registerMakesTheAccountAndATakenIdFails() {
		assertEquals("ok", register(cid, "pw1"));
		assertEquals(cid, IMAppSettings.getInstance().mLastLoginCustomUserID);
		IMMyself.logout();
		// A second register of a taken id returns the server's error text and leaves the status at
		// None.
		assertEquals("CustomUserID Already Exist", register(cid, "pw2"));
		assertEquals(IMMyself.LoginStatus.None, IMMyself.getLoginStatus());
	}

	@Test
	public void loginChecksPasswordAndIdAndOneKeyLoginMakesAnAccount() {
		assertEquals("ok", register(cid, "pw1"));
		IMMyself.logout();
		assertEquals("Wrong Password", login(cid, "bad"));
		assertEquals(IMMyself.LoginStatus.None, IMMyself.getLoginStatus());
		assertEquals("CustomUserID don't Exist", login(cid + "no", "pw1"));
		assertEquals("ok", login(cid, "pw1"));
		assertTrue(IMMyself.isLogined());

		// illegal id: fails at once, before any request
		IMMyself.setCustomUserID("");
		Result r = new Result();
		IMMyself.login(10, r);
		// An empty id fails inside login itself, so r.value is already set when the call returns
		// and there is no wait.
		assertEquals("customUserID is empty", r.value);

		// one-key on a fresh install (no stored account): a new password, the server makes the
		// account and its id
		IMMyself.setCustomUserID("");
		// Clearing IMPrivateMyself, the id and the password makes the login look like a first
		// start with nothing stored.
		IMPrivateMyself.newInstance();
		IMMyself.setPassword("");
		// login(true, ...) is the one-key form: the server creates the account and its id.
		assertEquals("ok", call(x -> IMMyself.login(true, 10, x)));
		assertTrue(IMMyself.getCustomUserID().startsWith("guest"));
		LoginCommands.Account account = LoginCommands.of(server).find(KEY, IMMyself.getCustomUserID());
		assertEquals(account.uid, IMPrivateMyself.getInstance().getUID());
		String password = IMMyself.getPassword();
		// The password the SDK generated is the one the server stored.
		assertEquals(password, account.password);

		// another fresh install's one-key account gets a password of its own
		IMMyself.setCustomUserID("");
		IMPrivateMyself.newInstance();
		IMMyself.setPassword("");
		assertEquals("ok", call(x -> IMMyself.login(true, 10, x)));
		// A second one-key account must not reuse the first one's generated password.
		assertNotEquals(password, IMMyself.getPassword());
	}

	/** Listens to auto-login. */
	static final class AutoLogin implements IMMyself.OnAutoLoginListener {
		/**
		 * The order of callbacks, as "began", "success" or "failure".
		 */
		final List<String> heard = new ArrayList<>();

		@Override
		public void onAutoLoginBegan() {
			heard.add("began");
		}

		@Override
		public void onAutoLoginSuccess() {
			heard.add("success");
		}

		@Override
		public void onAutoLoginFailure(boolean conflict) {
			heard.add("failure");
		}
	}

	@Test
	public void initLogsInAgainWithTheStoredAccountAndSetupId() {
		assertEquals("ok", register(cid, "pw1"));
		// the device's setup id: got from the server (11001) or told to it (11002)
		LoginCommands.Account account = LoginCommands.of(server).find(KEY, cid);
		// The setup id is sent asynchronously after register, so the test waits for the server's
		// record to be non-zero and equal to the stored one.
		assertTrue(waitFor(() -> account.setupID != 0 && account.setupID == IMAppSettings.getInstance().mSetupID));

		AutoLogin ok = new AutoLogin();
		assertTrue(IMMyself.init(app, KEY, ok));
		// init with a listener starts auto-login at once, with status AutoLogining before any
		// answer.
		assertEquals(IMMyself.LoginStatus.AutoLogining, IMMyself.getLoginStatus());
		assertTrue(waitFor(() -> ok.heard.size() == 2));
		assertEquals("[began, success]", ok.heard.toString());
		assertTrue(IMMyself.isLogined());

		// Changing the server-side password makes the stored one wrong, so the next auto-login
		// fails.
		LoginCommands.of(server).find(KEY, cid).password = "changed elsewhere";
		AutoLogin failed = new AutoLogin();
		assertTrue(IMMyself.init(app, KEY, failed));
		assertTrue(waitFor(() -> failed.heard.contains("failure")));
		assertEquals("[began, failure]", failed.heard.toString());
		assertEquals("Wrong Password", IMMyself.getLastError());
		assertEquals(IMMyself.LoginStatus.None, IMMyself.getLoginStatus());
	}

	/** Listens to connection changes. */
	static final class Connection implements IMMyself.OnConnectionChangedListener {
		final List<String> heard = new ArrayList<>();

		@Override
		public void onDisconnected(boolean loginConflict) {
			heard.add("disconnected " + loginConflict);
		}

		@Override
		public void onReconnected() {
			heard.add("reconnected");
		}
	}

	@Test
	public void logoutAndALoginElsewhereEndTheSession() throws Exception {
		assertEquals("ok", register(cid, "pw1"));
		IMMyself.logout();
		assertEquals(IMMyself.LoginStatus.None, IMMyself.getLoginStatus());
		// Logout clears the remembered last login id.
		assertEquals("", IMAppSettings.getInstance().mLastLoginCustomUserID);

		Connection connection = new Connection();
		IMMyself.setOnConnectionChangedListener(connection);
		assertEquals("ok", login(cid, "pw1"));
		// A second raw client on its own socket sends one newline-terminated JSON frame (cmd
		// 10111) with the same cid and password. The SDK session must then drop to None.
		try (Socket other = new Socket("127.0.0.1", imPort)) {
			Writer w = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
			w.write(new JSONObject().put("cmd", 10111).put("seq", 1).put("uid", 0).put("sid", 0)
					.put("appkey", KEY).put("body", new JSONObject().put("cid", cid).put("pwd", "pw1")
							.put("islogin", 1).put("usertype", 1)).toString() + "\n");
			w.flush();
			JSONObject answer = new JSONObject(new BufferedReader(new InputStreamReader(
					other.getInputStream(), StandardCharsets.UTF_8)).readLine());
			assertEquals(0, answer.getInt("code"));
			assertTrue(waitFor(() -> IMMyself.getLoginStatus() == IMMyself.LoginStatus.None));
		}
		// The SDK hears exactly one disconnect, flagged as a login conflict, and no reconnect.
		assertEquals("[disconnected true]", connection.heard.toString());
		IMMyself.setOnConnectionChangedListener(null);
	}

	@Test
	public void statusListenersHearEveryChangeAndADroppedSocketLogsInAgain() throws Exception {
		List<String> changes = new ArrayList<>();
		// Records each change as "old>new".
		IMMyself.setOnLoginStatusChangedListener((o, n) -> changes.add(o + ">" + n));
		Connection connection = new Connection();
		IMMyself.setOnConnectionChangedListener(connection);
		assertEquals("ok", register(cid, "pw1"));
		// LoginAction's reinit starts a fresh IMPrivateMyself, whose status was None
		assertEquals("[None>Logining, None>Logined]", changes.toString());

		changes.clear();
		// Stopping and restarting the server drops the SDK's socket. The listener should hear a
		// non-conflict disconnect, then a reconnect after a fresh login.
		server.stop();
		server.start();
		assertTrue(waitFor(() -> connection.heard.contains("reconnected")));
		assertEquals("[disconnected false, reconnected]", connection.heard.toString());
		assertEquals("[Logined>Reconnecting, Reconnecting>Logining, None>Logined]", changes.toString());
		assertTrue(server.isOnline(IMPrivateMyself.getInstance().getUID()));
		IMMyself.setOnLoginStatusChangedListener(null);
		IMMyself.setOnConnectionChangedListener(null);
	}

	@Test
	public void theNetworkComingBackLogsInAgain() throws Exception {
		// IMSDK.init registers the receivers this test broadcasts to.
		IMSDK.init(app, KEY);
		Connection connection = new Connection();
		IMMyself.setOnConnectionChangedListener(connection);
		assertEquals("ok", register(cid, "pw1"));
		// Robolectric's default network: connected, with no type name
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// the receivers do nothing for two minutes after init
		java.lang.reflect.Field initTime = SdkSessionManager.class.getDeclaredField("lastActionTime");
		initTime.setAccessible(true);
		long inited = initTime.getLong(null);
		initTime.setLong(null, inited - 120000);
		try {
			// The connectivity broadcast triggers a reconnect, and the uid shows online on the
			// server again.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(waitFor(() -> connection.heard.contains("reconnected")));
			assertEquals(IMMyself.LoginStatus.Logined, IMMyself.getLoginStatus());
			assertTrue(server.isOnline(IMPrivateMyself.getInstance().getUID()));
		} finally {
			initTime.setLong(null, inited);
			IMMyself.setOnConnectionChangedListener(null);
		}
	}

	@Test
	public void changePasswordIsCheckedAndTheNewOneIsUsedToLogInAgain() {
		assertEquals("ok", register(cid, "pw1"));
		// A wrong old password is rejected with the server's error text.
		assertEquals("old password incorrect", call(r -> IMMyself.changePassword("bad", "pw2", 10, r)));
		assertEquals("ok", call(r -> IMMyself.changePassword("pw1", "pw2", 10, r)));
		// After success the new password is stored both locally and on the server.
		assertEquals("pw2", IMAppSettings.getInstance().mLastLoginPassword);
		assertEquals("pw2", LoginCommands.of(server).find(KEY, cid).password);

		// Waits for the setup id, as the auto-login test does, before init attempts auto-login
		// with the new password.
		assertTrue(waitFor(() -> IMAppSettings.getInstance().mSetupID != 0));
		AutoLogin auto = new AutoLogin();
		assertTrue(IMMyself.init(app, KEY, auto));
		assertTrue(waitFor(() -> auto.heard.size() == 2));
		assertEquals("[began, success]", auto.heard.toString());
	}

	@Test
	public void heartbeatKeepsTheSession() {
		AtomicInteger hellos = new AtomicInteger();
		// Replaces the server's handler for cmd 10100 with one that counts requests and answers
		// with an empty body.
		server.register(10100, (session, body) -> {
			hellos.incrementAndGet();
			return new JSONObject();
		});
		assertEquals("ok", register(cid, "pw1"));
		// Advances the main looper's clock by 81 s, running whatever the SDK scheduled in that
		// time. Then the test waits for at least one counted request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
		assertTrue(waitFor(() -> hellos.get() > 0));
		assertTrue(IMMyself.isLogined());
		assertTrue(server.isOnline(IMPrivateMyself.getInstance().getUID()));
	}
}
