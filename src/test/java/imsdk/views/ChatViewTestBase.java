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

import imsdk.data.WirePeer;
import imserver.ImServer;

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
	/**
	 * nanoTime mod 100000000 makes account names and the app key differ from one test to the next.
	 */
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
		// setup() runs the Activity up to resumed, so views set on it get attached.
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
				// Counts successes over the whole test; signUp compares against the count before
				// its call.
				successes++;
			}

			@Override
			public void onFailure(String error) {
				// Never cleared, so a failure makes every later signUp in the same test fail.
				lastFailure = error;
			}
		};
	}

	/** Registers, and so logs in, the SDK's account. */
	void signUp(String customUserID) throws Exception {
		assertTrue(IMMyself.setCustomUserID(customUserID));
		IMMyself.setPassword("secret1");
		// Taken before the call, so an earlier success cannot satisfy the wait.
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
		// A fresh row from the adapter (no view to reuse); the list need not be laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Types the text and presses send, a second after the last send (the rate limit). */
	void typeAndSend(View chatView, String text) throws InterruptedException {
		Thread.sleep(1000);
		((android.widget.EditText) chatView.findViewById(id("im_chatview_edit"))).setText(text);
		chatView.findViewById(id("im_chatview_send_btn")).performClick();
	}

	/** The other side of the chat, logged in as its own account. */
	static final class Peer extends WirePeer {
		Peer(String customUserID, String appKey) throws Exception {
			super(customUserID, appKey);
		}

		/**
		 * The next push of that code, acked with ackCmd as the SDK does; the main looper runs
		 * meanwhile, so the SDK can send.
		 */
		JSONObject nextPush(int cmd, int ackCmd) throws Exception {
			long deadline = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < deadline) {
				// Earlier pushes are searched first, including those that request collected.
				for (JSONObject frame : pushes) {
					if (frame.getInt("cmd") == cmd) {
						// Removing during the for-each is allowed here only because the method
						// returns right after.
						pushes.remove(frame);
						JSONObject body = frame.getJSONObject("body");
						request(ackCmd, new JSONObject().put("msgid", body.getLong("msgid")));
						return body;
					}
				}
				// Reads only when bytes are waiting, so the main looper keeps running instead of
				// blocking on the socket.
				if (ready()) {
					pushes.add(readFrame());
				} else {
					idle();
					Thread.sleep(10);
				}
			}
			throw new AssertionError("no push " + cmd);
		}
	}
}
