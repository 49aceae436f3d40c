/*
 * Tests one-to-one and system messages through IMMyself, MyselfFacade and the local history API.
 * Each test gets its own ImServer. The SDK's account is registered or logged in, and Peer acts as
 * the other party over the raw protocol. Text callbacks land in received as "from:text" or
 * "system:text". Action callbacks bump successes or set lastFailure, and helpers wait for either
 * to change. Several tests replace an in-memory manager with newInstance() to prove data was
 * written to files and reads back.
 */
package imsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.command.CmdFactory;
import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMPrivateSystemMsg;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTTool;

import android.os.Looper;

import imsdk.data.custommessage.IMMyselfCustomMessage;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

import imserver.ImServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-to-one and system messages through the public API, against the server stand-in; the other
 * side of each chat is a plain wire client (Peer).
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessagesTest {

	private static final String APP_KEY = "messagesTestAppKey";

	/**
	 * A new server per test, started in setUp and stopped in tearDown, unlike the shared one in
	 * IMMyselfTest.
	 */
	private ImServer server;
	private String httpBase;
	private Peer peer;

	/**
	 * Synchronized because callbacks may add while the test thread reads.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private String lastFailure;
	/**
	 * Only counts up. Helpers compare it with the value taken before their call, so earlier
	 * successes are ignored.
	 */
	private int successes;

	@Before
	public void setUp() throws Exception {
		assertTrue(MyselfFacade.initialize(RuntimeEnvironment.getApplication(), APP_KEY, null));
		// each test's stand-in numbers its accounts from 1 again: forget the last test's uids
		IMUsersMgr.newInstance();
		Properties prop = AppContext.getProperties();
		httpBase = prop.getProperty("http_base");
		// The HTTP port is the text after the last colon of http_base. For example, "...:8080"
		// gives 8080.
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.start();
		MyselfFacade.setReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			@Override
			public void onReceiveText(String text, String fromCustomUserID, long serverSendTime) {
				received.add(fromCustomUserID + ":" + text);
			}

			@Override
			public void onReceiveSystemText(String text, long serverSendTime) {
				received.add("system:" + text);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Closes the peer, removes the listener, logs out and closes CmdFactory before stopping
		// the server. This way the next test starts without a live connection.
		if (peer != null) {
			peer.close();
		}
		MyselfFacade.setReceiveTextListener(null);
		MyselfFacade.logout();
		CmdFactory.getInstance().close();
		server.stop();
	}

	/**
	 * Like IMMyselfTest's waitFor, but it ends with an assertion, so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private IMMyself.OnActionListener listener() {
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

	/** Registers (and so logs in) the SDK's account. */
	private void signUp(String customUserID) throws Exception {
		assertTrue(IMMyself.setCustomUserID(customUserID));
		IMMyself.setPassword("secret1");
		int before = successes;
		MyselfFacade.register(10, listener());
		// Stops on either outcome; asserting lastFailure null afterwards shows it was a success.
		waitFor(() -> successes > before || lastFailure != null);
		assertNull(lastFailure);
		assertEquals(IMMyself.LoginStatus.Logined, IMMyself.getLoginStatus());
	}

	private void logIn(String customUserID) throws Exception {
		assertTrue(IMMyself.setCustomUserID(customUserID));
		IMMyself.setPassword("secret1");
		int before = successes;
		MyselfFacade.loginPure(10, listener());
		waitFor(() -> successes > before || lastFailure != null);
		assertNull(lastFailure);
	}

	/** The send rate limit is one message a second. */
	private static void waitOutRateLimit() throws InterruptedException {
		// Waits until 1000 ms have passed since the SDK's last send.
		while (System.currentTimeMillis() - MyselfFacade.getLastSendTime() < 1000) {
			Thread.sleep(50);
		}
	}

	/**
	 * Returns the client send time that sendText gives back, which the local history stores with
	 * the message.
	 */
	private long send(String text, String to) throws Exception {
		waitOutRateLimit();
		int before = successes;
		long clientSendTime = IMMyself.sendText(text, to, 10, listener());
		waitFor(() -> successes > before || lastFailure != null);
		assertNull(lastFailure);
		return clientSendTime;
	}

	@Test
	public void sendTextIsSavedSentAndMarkedWithTheServersIdAndTime() throws Exception {
		peer = new Peer("bob");
		signUp("alice");

		long clientSendTime = send("hello bob", "bob");

		// Peer reads the delivered message push (cmd 35101), which carries the server's msgid and
		// sendtime.
		JSONObject push = peer.nextPush(35101);
		assertEquals("hello bob", push.getString("msgcontent"));
		assertEquals(UserMsgType.Normal.getValue(), push.getInt("msgtype"));
		assertEquals(IMPrivateMyself.getInstance().getUID(), push.getLong("fromuid"));
		IMChatMessage last = IMMyselfLocalChatMessageHistory.getLastChatMessage("bob");
		assertEquals("hello bob", last.getText());
		// The stored message takes its id and server time from the server, and its client time
		// from sendText's return value.
		assertEquals(push.getLong("msgid"), last.getMessageId());
		assertEquals(push.getLong("sendtime"), last.getServerSendTime());
		assertEquals(clientSendTime, last.getClientSendTime());
		assertEquals(IMChatMessage.SUCCESS, last.getState());
		// saved under its server id, so a fresh manager reads it back from the file
		IMUserMsgsMgr.newInstance();
		assertEquals("hello bob", IMUserMsgsMgr.getInstance().getSentUserMsg("bob", push.getLong("msgid")).mContent);
	}

	@Test
	public void sendTextRefusesTooFastEmptyAndUnknownRecipients() throws Exception {
		peer = new Peer("bob");
		signUp("alice");
		// two sends within the same second
		waitOutRateLimit();
		// Waits until the clock is in the first half of a second. For example, at ...300 ms both
		// sends below happen before the next whole second, so the second one hits the rate limit.
		while (System.currentTimeMillis() % 1000 > 500) {
			Thread.sleep(10);
		}
		IMMyself.sendText("first", "bob", 10, listener());
		IMMyself.sendText("second", "bob", 10, listener());
		// The refusal happens inside sendText, so lastFailure is already set without waiting.
		assertEquals("发送频率太快", lastFailure);

		lastFailure = null;
		// Empty text fails inside sendText too.
		IMMyself.sendText("", "bob", 10, listener());
		assertNotNull(lastFailure);

		lastFailure = null;
		waitOutRateLimit();
		// Sending to an unknown id fails from the server, and the message is kept with state
		// FAILURE at index 0.
		long clientSendTime = IMMyself.sendText("anyone there?", "nobody", 10, listener());
		waitFor(() -> lastFailure != null);
		IMChatMessage last = IMMyselfLocalChatMessageHistory.getChatMessage("nobody", 0);
		assertEquals(IMChatMessage.FAILURE, last.getState());
		// a history of unsent messages only, read back from its file, still finds the message
		IMUserMsgHistoriesMgr.newInstance();
		IMUserMsg unsent = IMUserMsgsMgr.getInstance().getUnsentUserMsg("nobody", clientSendTime);
		assertEquals(0, IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory("nobody").getIndex(unsent));
	}

	@Test
	public void longTextGoesAsAFileTextAndArrives() throws Exception {
		peer = new Peer("bob");
		signUp("alice");
		StringBuilder text = new StringBuilder();
		// Each append adds 18 characters, so the loop stops after 23 appends at 414 characters.
		// That is past the 400 the loop checks.
		while (text.length() <= 400) {
			text.append("一段很长的文字 long text ");
		}

		send(text.toString(), "bob");

		JSONObject push = peer.nextPush(35101);
		assertEquals(UserMsgType.NormalFileText.getValue(), push.getInt("msgtype"));
		// For NormalFileText, msgcontent is JSON whose fileID names the upload. The server serves
		// the upload at /file/<fileID> as Base64 of the text.
		String fileID = new JSONObject(push.getString("msgcontent")).getString("fileID");
		String uploaded = new String(httpGet(httpBase + "/file/" + fileID), StandardCharsets.UTF_8);
		assertEquals(text.toString(), DTTool.getBase64DecodedString(uploaded));
		assertEquals(text.toString(), IMMyselfLocalChatMessageHistory.getLastChatMessage("bob").getText());

		// and the SDK as the receiver reads it back as a text
		peer.close();
		MyselfFacade.logout();
		peer = new Peer("carol");
		signUp("dave");
		// The same file-text content, sent from a new peer, is read by the SDK as the full text.
		peer.sendTo(IMPrivateMyself.getInstance().getUID(), UserMsgType.NormalFileText.getValue(), push.getString("msgcontent"));
		waitFor(() -> received.size() == 1);
		assertEquals("carol:" + text, received.get(0));
	}

	@Test
	public void receiveTextOnlineOfflineAndRepeated() throws Exception {
		peer = new Peer("alice");
		signUp("bob");
		long bobUid = IMPrivateMyself.getInstance().getUID();

		// Type 0 is used here as a plain text.
		peer.sendTo(bobUid, 0, "hi bob");
		waitFor(() -> received.size() == 1);
		assertEquals("alice:hi bob", received.get(0));

		// sent while bob is logged out: it arrives at his next login
		MyselfFacade.logout();
		// Closing CmdFactory after logout makes sure no connection remains, so the next message is
		// held for bob's next login.
		CmdFactory.getInstance().close();
		// The answer keeps the msgid and sendtime used to rebuild the repeated push below.
		JSONObject answer = peer.sendTo(bobUid, 0, "are you there?");
		logIn("bob");
		waitFor(() -> received.size() == 2);
		assertEquals("alice:are you there?", received.get(1));

		// a push the server repeats is acked again but not heard twice
		List<Long> acks = Collections.synchronizedList(new ArrayList<Long>());
		// Records the msgid of each 30201 request, the one Peer.nextPush also sends after a push.
		// It still calls server.ack with the "usermsg:" key the push below carries.
		server.register(30201, (session, body) -> {
			acks.add(body.getLong("msgid"));
			session.server().ack(session.requireUid(), "usermsg:" + body.getLong("msgid"));
			return new JSONObject();
		});
		long msgID = answer.getLong("msgid");
		JSONObject again = new JSONObject().put("msgid", msgID).put("fromuid", peer.uid).put("touid", bobUid)
				.put("msgtype", 0).put("msgcontent", "are you there?").put("sendtime", answer.getLong("sendtime"));
		// Pushes the already delivered message again under the same key.
		server.push(bobUid, 35101, again, "usermsg:" + msgID);
		waitFor(() -> acks.contains(msgID));
		// The repeat is acked but not passed to the listener a second time.
		assertEquals(2, received.size());
		assertTrue(IMPrivateRecentContacts.getInstance().contains("alice"));
	}

	@Test
	public void customAndCustomViewTextsAreSentAndReceived() throws Exception {
		peer = new Peer("bob");
		signUp("alice");

		waitOutRateLimit();
		int before = successes;
		// false sends a Custom message, true a CustomViewText. Each waits for its own success and
		// the rate limit.
		IMMyselfCustomMessage.sendText(false, "{\"card\":1}", "bob", 10, listener());
		waitFor(() -> successes > before);
		assertEquals(UserMsgType.Custom.getValue(), peer.nextPush(35101).getInt("msgtype"));
		waitOutRateLimit();
		IMMyselfCustomMessage.sendText(true, "<b>view</b>", "bob", 10, listener());
		waitFor(() -> successes > before + 1);
		assertEquals(UserMsgType.CustomViewText.getValue(), peer.nextPush(35101).getInt("msgtype"));

		peer.sendTo(IMPrivateMyself.getInstance().getUID(), UserMsgType.CustomViewText.getValue(), "<i>reply</i>");
		// Three messages: the two sent plus the peer's reply.
		waitFor(() -> IMMyselfLocalChatMessageHistory.getChatMessageCount("bob") == 3);
		IMChatMessage reply = IMMyselfLocalChatMessageHistory.getLastChatMessage("bob");
		assertTrue(reply.isReceivedMessage());
		assertEquals("<i>reply</i>", reply.getText());
		// Custom view texts reach the local history but not the text listener.
		assertTrue(received.isEmpty());
	}

	@Test
	public void systemMessageIsHeardAndKeptOnReload() throws Exception {
		signUp("bob");
		long bobUid = IMPrivateMyself.getInstance().getUID();

		// The server's HTTP endpoint posts a system message to bob's uid and answers with JSON
		// holding systemmsgid.
		HttpURLConnection conn = (HttpURLConnection) new URL(httpBase + "/systemmsg?touid=" + bobUid).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write("维护通知 maintenance".getBytes(StandardCharsets.UTF_8));
		}
		long msgID = new JSONObject(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8)).getLong("systemmsgid");

		waitFor(() -> received.size() == 1);
		assertEquals("system:维护通知 maintenance", received.get(0));
		// A new object with only the uid and msgid set must load the content from file.
		IMPrivateSystemMsg reloaded = new IMPrivateSystemMsg();
		reloaded.mToUID = bobUid;
		reloaded.mMsgID = msgID;
		assertTrue(reloaded.readFromFile());
		assertEquals("维护通知 maintenance", reloaded.mSystemMessage.mContent);
	}

	@Test
	public void localHistoryListsSentAndReceivedAndClears() throws Exception {
		peer = new Peer("bob");
		signUp("alice");
		send("one", "bob");
		peer.sendTo(IMPrivateMyself.getInstance().getUID(), 0, "two");
		waitFor(() -> received.size() == 1);

		// Index 0 is the newest message: "two" is last and "one" is at index 1.
		assertEquals(2, IMMyselfLocalChatMessageHistory.getChatMessageCount("bob"));
		assertEquals("two", IMMyselfLocalChatMessageHistory.getLastChatMessage("bob").getText());
		assertEquals("one", IMMyselfLocalChatMessageHistory.getChatMessage("bob", 1).getText());
		assertFalse(IMMyselfLocalChatMessageHistory.getChatMessage("bob", 1).isReceivedMessage());
		// A negative index gives null and sets "Illegal Index".
		assertNull(IMMyselfLocalChatMessageHistory.getChatMessage("bob", -1));
		assertEquals("Illegal Index", IMMyselfLocalChatMessageHistory.getLastError());

		// the recent contacts come back from their file after a new login
		MyselfFacade.logout();
		logIn("alice");
		assertEquals(2, IMMyselfLocalChatMessageHistory.getChatMessageCount("bob"));
		assertEquals("two", IMMyselfLocalChatMessageHistory.getLastChatMessage("bob").getText());

		// These record a sent and a received message locally without the network. The count goes
		// from 2 to 4, and index 1 is "draft" because "local note" is newer.
		MyselfFacade.recordSentUserMsg(UserMsgType.Normal, "draft", "bob");
		MyselfFacade.receiveUserMsg(UserMsgType.Normal, "local note", "bob");
		assertEquals(4, IMMyselfLocalChatMessageHistory.getChatMessageCount("bob"));
		assertEquals("local note", IMMyselfLocalChatMessageHistory.getLastChatMessage("bob").getText());
		assertEquals("draft", IMMyselfLocalChatMessageHistory.getChatMessage("bob", 1).getText());

		// a received message does not hold up the next send, and both stay in the history
		waitOutRateLimit();
		MyselfFacade.receiveUserMsg(UserMsgType.Normal, "hi", "bob");
		int before = successes;
		IMMyself.sendText("reply", "bob", 10, listener());
		waitFor(() -> successes > before || lastFailure != null);
		assertNull(lastFailure);
		// Count 6 with "reply" newest and "hi" just before it.
		assertEquals(6, IMMyselfLocalChatMessageHistory.getChatMessageCount("bob"));
		assertEquals("hi", IMMyselfLocalChatMessageHistory.getChatMessage("bob", 1).getText());

		// Clears only bob's history; count becomes 0 and there is no last message.
		IMMyselfLocalChatMessageHistory.removeAllChatMessage("bob");
		assertEquals(0, IMMyselfLocalChatMessageHistory.getChatMessageCount("bob"));
		assertNull(IMMyselfLocalChatMessageHistory.getLastChatMessage("bob"));
	}

	private static byte[] httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return readAll(conn.getInputStream());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		// The try block closes the stream after ImServer.readAll consumes it.
		try (InputStream input = in) {
			return ImServer.readAll(input);
		}
	}

	/** The other side of a chat, logged in as its own account. */
	private static final class Peer extends WirePeer {
		Peer(String customUserID) throws Exception {
			super(customUserID, APP_KEY);
		}

		/**
		 * Sends a message to a uid with cmd 30101, asks the server to push it, and returns the
		 * server's answer body.
		 */
		JSONObject sendTo(long toUid, int msgType, String content) throws Exception {
			return request(30101, new JSONObject().put("touid", toUid).put("msgtype", msgType)
					.put("msgcontent", content).put("needpush", true));
		}

		/** The next push of that code; acks user messages as the SDK does. */
		JSONObject nextPush(int cmd) throws Exception {
			// Takes buffered frames first, then reads new ones. Frames with another cmd are
			// dropped, and the loop only ends when a matching push arrives. It sends the 30201
			// request with the msgid before returning the body.
			while (true) {
				JSONObject frame = pushes.isEmpty() ? readFrame() : pushes.remove(0);
				if (frame.getInt("cmd") == cmd) {
					JSONObject body = frame.getJSONObject("body");
					request(30201, new JSONObject().put("msgid", body.getLong("msgid")));
					return body;
				}
			}
		}
	}
}
