package imsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.command.CmdFactory;
import am.imsdk.facade.MyselfFacade;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import imsdk.data.IMMyself;

import imserver.ImServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the chat view tests share: the server stand-in on the settings' ports, the SDK's account,
 * a host Activity, and a plain wire client for the other side of the chat.
 */
abstract class ChatViewTestBase {

	ImServer server;
	Activity activity;
	final String suffix = String.valueOf(System.nanoTime() % 100000000);
	/** An app key of its own: a new key starts the SDK's local data afresh. */
	final String appKey = "uiTestAppKey" + suffix;
	final List<Peer> peers = new ArrayList<Peer>();
	String lastFailure;
	int successes;

	@Before
	public void startServer() throws Exception {
		// the SDK first: its initialize sets the context and the data directory
		assertTrue(MyselfFacade.initialize(RuntimeEnvironment.getApplication(), appKey, null));
		Properties prop = AppContext.getProperties();
		String httpBase = prop.getProperty("http_base");
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		for (Peer peer : peers) {
			peer.close();
		}
		MyselfFacade.logout();
		CmdFactory.getInstance().close();
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	IMMyself.OnActionListener listener() {
		return new IMMyself.OnActionListener() {
			@Override
			public void onSuccess() {
				successes++;
			}

			@Override
			public void onFailure(String error) {
				lastFailure = error;
			}
		};
	}

	/** Registers, and so logs in, the SDK's account. */
	void signUp(String customUserID) throws Exception {
		assertTrue(IMMyself.setCustomUserID(customUserID));
		IMMyself.setPassword("secret1");
		int before = successes;
		MyselfFacade.register(10, listener());
		waitFor(() -> successes > before || lastFailure != null);
		assertNull(lastFailure);
	}

	Peer peer(String customUserID) throws Exception {
		Peer peer = new Peer(customUserID, appKey);
		peers.add(peer);
		return peer;
	}

	int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** Puts the view on the Activity's screen, as an app does. */
	<T extends View> T show(T view) {
		activity.setContentView(view);
		idle();
		return view;
	}

	ListView list(View chatView) {
		return (ListView) chatView.findViewById(id("im_chatview_list"));
	}

	/** Row p of the message list, bound as the list binds it. */
	View row(View chatView, int position) {
		ListView list = list(chatView);
		return list.getAdapter().getView(position, null, list);
	}

	/** Types the text and presses send, a second after the last send (the rate limit). */
	void typeAndSend(View chatView, String text) throws InterruptedException {
		Thread.sleep(1000);
		((android.widget.EditText) chatView.findViewById(id("im_chatview_edit"))).setText(text);
		chatView.findViewById(id("im_chatview_send_btn")).performClick();
	}

	/** The other side of the chat: a plain client of the wire format. */
	static final class Peer {
		final long uid;
		private final String appKey;
		private final Socket socket;
		private final BufferedReader reader;
		private final Writer writer;
		private final List<JSONObject> pushes = new ArrayList<JSONObject>();
		private long seq;

		Peer(String customUserID, String appKey) throws Exception {
			this.appKey = appKey;
			socket = new Socket("127.0.0.1", Integer.parseInt(AppContext.getProperties().getProperty("im_port")));
			socket.setSoTimeout(10000);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			uid = request(10111, new JSONObject().put("cid", customUserID).put("pwd", "secret1").put("islogin", 0))
					.getLong("uid");
		}

		JSONObject request(int cmd, JSONObject body) throws Exception {
			long mySeq = ++seq;
			writer.write(new JSONObject().put("cmd", cmd).put("seq", mySeq).put("appkey", appKey).put("body", body)
					+ "\n");
			writer.flush();
			while (true) {
				JSONObject frame = new JSONObject(reader.readLine());
				if (frame.getLong("seq") == 0) {
					pushes.add(frame);
				} else if (frame.getLong("seq") == mySeq) {
					assertEquals(frame.toString(), 0, frame.getInt("code"));
					return frame.getJSONObject("body");
				}
			}
		}

		/**
		 * The next push of that code, acked with ackCmd as the SDK does; the main looper runs
		 * meanwhile, so the SDK can send.
		 */
		JSONObject nextPush(int cmd, int ackCmd) throws Exception {
			long deadline = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < deadline) {
				for (JSONObject frame : pushes) {
					if (frame.getInt("cmd") == cmd) {
						pushes.remove(frame);
						JSONObject body = frame.getJSONObject("body");
						request(ackCmd, new JSONObject().put("msgid", body.getLong("msgid")));
						return body;
					}
				}
				if (reader.ready()) {
					pushes.add(new JSONObject(reader.readLine()));
				} else {
					idle();
					Thread.sleep(10);
				}
			}
			throw new AssertionError("no push " + cmd);
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
