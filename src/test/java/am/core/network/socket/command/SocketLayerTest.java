/*
 * Robolectric tests of the socket command layer against a local ImServer, using the ports from the
 * app properties. Each test sends HeartbeatCommands and checks which listener fires, with what
 * error and on which thread. They also cover socket status notifications, a server push, and an
 * HTTP upload followed by a download. waitFor pumps the main looper, where answers are delivered.
 * tearDown closes the CmdFactory connection before stopping the server.
 */
package am.core.network.socket.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.base.lib.net.cmd.NetRequest;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.core.network.socket.command.SocketStatusHolder.SocketStatus;
import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.command.CmdFactory;
import am.imsdk.command.session.HeartbeatCommand;
import am.imsdk.http.HttpCacheEntry;
import am.imsdk.http.HttpRequest;
import am.imsdk.http.HttpUtils;
import am.imsdk.t.DTNotificationCenter;

import android.os.Looper;

import imserver.ImServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketLayerTest {

	private ImServer server;
	private String httpBase;

	@Before
	public void setUp() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		Properties prop = AppContext.getProperties();
		httpBase = prop.getProperty("http_base");
		// The HTTP port is the text after the last colon of http_base, so a base ending in ":8080"
		// gives 8080.
		int httpPort = Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1));
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")), httpPort);
		server.start();
	}

	@After
	public void tearDown() {
		CmdFactory.getInstance().close();
		server.stop();
	}

	/**
	 * Polls for up to 10 s, idling the main looper and sleeping 10 ms between checks. The final
	 * assert fails the test if the deadline passed first.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Records what reaches the two listeners, and on which thread. */
	private static final class Outcome {
		JSONObject body;
		RequestError error;
		long code;
		boolean onMainThread;

		/**
		 * Both callbacks record whether they ran on the main looper. done() turns true once either
		 * a body or an error has arrived.
		 */
		HeartbeatCommand attach(HeartbeatCommand command) {
			command.responseListener = b -> {
				body = b;
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
			};
			command.requestCallback = (e, c, b) -> {
				error = e;
				code = c;
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
			};
			return command;
		}

		boolean done() {
			return body != null || error != null;
		}
	}

	@Test
	public void requestBeforeConnectGetsItsAnswerOnTheMainThread() throws Exception {
		// No socket exists before the first command, so this send must open the connection itself.
		assertEquals(SocketStatus.None, CmdFactory.getInstance().getSocketStatus());
		Outcome outcome = new Outcome();

		outcome.attach(new HeartbeatCommand()).send();
		waitFor(outcome::done);

		assertNotNull(outcome.body);
		assertTrue(outcome.onMainThread);
		assertEquals(SocketStatus.Connected, CmdFactory.getInstance().getSocketStatus());
	}

	@Test
	public void errorCodeReachesRequestCallbackAsRecvError() throws Exception {
		// The HELLO handler throws CmdError(108). The test expects that code to arrive as
		// RecvError with code 108, on the main thread.
		server.register(ImServer.CMD_HELLO, (session, body) -> {
			throw new ImServer.CmdError(108);
		});
		Outcome outcome = new Outcome();

		outcome.attach(new HeartbeatCommand()).send();
		waitFor(outcome::done);

		assertEquals(RequestError.RecvError, outcome.error);
		assertEquals(108, outcome.code);
		assertTrue(outcome.onMainThread);
	}

	@Test
	public void noAnswerFailsWithTimeout() throws Exception {
		// The reply is held for 1 s of real time.
		server.register(ImServer.CMD_HELLO, (session, body) -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new JSONObject();
		});
		Outcome outcome = new Outcome();
		HeartbeatCommand command = outcome.attach(new HeartbeatCommand());

		command.send();
		// idleFor moves the looper's virtual clock one second past the command timeout, so the
		// timeout fires before the real reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(command.timeoutSeconds + 1));

		assertEquals(RequestError.Timeout, outcome.error);
	}

	@Test
	public void serverGoingAwayFailsPendingWithSendErrorAndPostsSocketUpdated() throws Exception {
		List<Object> statuses = new ArrayList<>();
		Observer observer = (o, data) -> statuses.add(data);
		DTNotificationCenter.getInstance().addObserver(SocketStatusHolder.SOCKET_UPDATED, observer);
		Outcome first = new Outcome();
		// The first heartbeat connects the socket. A slow handler then keeps the second one
		// pending, and the 200 ms sleep lets it reach the server before the stop.
		first.attach(new HeartbeatCommand()).send();
		waitFor(first::done);
		server.register(ImServer.CMD_HELLO, (session, body) -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new JSONObject();
		});
		Outcome pending = new Outcome();
		pending.attach(new HeartbeatCommand()).send();
		Thread.sleep(200);

		server.stop();
		waitFor(pending::done);

		// A stop while a request is pending fails it with SendError. The last SOCKET_UPDATED
		// payload is None, and Connected was posted earlier.
		assertEquals(RequestError.SendError, pending.error);
		assertEquals(SocketStatus.None, CmdFactory.getInstance().getSocketStatus());
		assertEquals(SocketStatus.None, statuses.get(statuses.size() - 1));
		assertTrue(statuses.contains(SocketStatus.Connected));
		DTNotificationCenter.getInstance().removeObserver(observer);
	}

	@Test
	public void pushReachesTheImMessageOfItsCode() throws Exception {
		server.register(ImServer.CMD_HELLO, (session, body) -> {
			// Binding the session to user 17 during HELLO lets push(17, ...) reach this client.
			// The observer stores "" for null data, so null still means nothing has arrived.
			session.server().bind(session, 17);
			return new JSONObject();
		});
		Outcome outcome = new Outcome();
		outcome.attach(new HeartbeatCommand()).send();
		waitFor(outcome::done);
		AtomicReference<Object> conflict = new AtomicReference<>();
		Observer observer = (o, data) -> conflict.set(data == null ? "" : data);
		DTNotificationCenter.getInstance().addObserver("LoginConflict", observer);

		server.push(17, ImServer.PUSH_LOGIN_CONFLICT, new JSONObject(), null);
		waitFor(() -> conflict.get() != null);
		DTNotificationCenter.getInstance().removeObserver(observer);
	}

	@Test
	public void fileUploadedOverHttpComesBackByItsId() throws Exception {
		// The upload goes through HttpUtils alone. The "fileid" from its JSON reply is used to
		// fetch the same text back from /file/<id>.
		HttpRequest upload = new HttpRequest(httpBase + "/upload");
		upload.setBody("a long text sent as a file");
		HttpCacheEntry uploaded = HttpUtils.execute(upload);
		assertEquals(200, uploaded.getStatusCode());
		String fileId = new JSONObject(uploaded.getBody()).getString("fileid");

		HttpCacheEntry downloaded = HttpUtils.execute(new HttpRequest(httpBase + "/file/" + fileId));

		assertEquals(200, downloaded.getStatusCode());
		assertEquals("a long text sent as a file", downloaded.getBody());
	}
}
