/*
 * Checks the logged-in keep-alive through IMMyself against a local ImServer whose HELLO handler
 * counts heartbeats. One test reads IMPrivateMyself's private mHeartbeatRunnable by reflection,
 * showing that switching users unqueues the old instance's heartbeat. The other logs in, waits
 * until the count stops changing, then steps the virtual clock to show one heartbeat per 80 s.
 * tearDown logs out and idles before stopping the server.
 */
package am.imsdk.command.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.model.IMPrivateMyself;

import android.os.Looper;

import imserver.ImServer;
import imsdk.data.IMMyself;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keep-alive while logged in: one heartbeat every 80 s, not a loop. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

	private ImServer server;
	/**
	 * Atomic because the server handler increments it on its own thread while the test reads it.
	 */
	private final AtomicInteger heartbeats = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		Properties prop = AppContext.getProperties();
		String httpBase = prop.getProperty("http_base");
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.register(ImServer.CMD_HELLO, (session, body) -> {
			heartbeats.incrementAndGet();
			return new JSONObject();
		});
		server.start();
	}

	@After
	public void tearDown() {
		IMMyself.logout();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void aReplacedMyselfStopsItsHeartbeat() throws Exception {
		assertTrue(IMMyself.init(RuntimeEnvironment.getApplication(), "heartbeatkey", null));
		// each user the SDK is set to gets a new IMPrivateMyself
		IMMyself.setCustomUserID("beat" + System.nanoTime() % 100000);
		IMPrivateMyself old = IMPrivateMyself.getInstance();
		java.lang.reflect.Field field = IMPrivateMyself.class.getDeclaredField("mHeartbeatRunnable");
		field.setAccessible(true);
		Runnable beat = (Runnable) field.get(old);
		// The old instance's heartbeat is queued on the main handler while its user is current.
		assertTrue(AppContext.getMainHandler().hasCallbacks(beat));
		IMMyself.setCustomUserID("other" + System.nanoTime() % 100000);
		assertNotSame(old, IMPrivateMyself.getInstance());
		// After the switch the same runnable is no longer queued.
		assertFalse(AppContext.getMainHandler().hasCallbacks(beat));
	}

	@Test
	public void loggedInSendsOneHeartbeatEvery80Seconds() throws Exception {
		assertTrue(IMMyself.init(RuntimeEnvironment.getApplication(), "heartbeatkey", null));
		IMMyself.setCustomUserID("beat" + System.nanoTime() % 100000);
		IMMyself.setPassword("secret1");
		String[] result = new String[1];
		IMMyself.register(10, new IMMyself.OnActionListener() {
			public void onSuccess() {
				result[0] = "ok";
			}

			public void onFailure(String error) {
				result[0] = error;
			}
		});
		waitFor(() -> result[0] != null);
		assertEquals("ok", result[0]);
		// let the steps after login settle, timeouts included (each may send one at once and
		// re-arm the 80 s wait)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Repeats 1 s real waits until the count holds still, so replies to the login steps are
		// all counted.
		int count;
		do {
			count = heartbeats.get();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} while (count != heartbeats.get());
		// step to the next heartbeat, so that the 80 s are counted from it
		for (int i = 0; i < 900 && heartbeats.get() == count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		int settled = count + 1;
		waitFor(() -> heartbeats.get() == settled);

		// 79 s after that beat the count is unchanged. One more second brings settled+1 and a
		// further 80 s brings settled+2. The last 300 ms sleep confirms nothing trails it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(79));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settled, heartbeats.get());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> heartbeats.get() == settled + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
		waitFor(() -> heartbeats.get() == settled + 2);
		Thread.sleep(300);
		assertEquals(settled + 2, heartbeats.get());
	}
}
