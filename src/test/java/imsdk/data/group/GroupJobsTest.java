/*
 * Runs the SDK's group features end to end under Robolectric against a local ImServer on the
 * configured im_port and http_base port. The SDK is logged in as one account at a time through
 * logIn, while other accounts act through Peer, a raw socket client that sends requests and reads
 * team pushes itself. Each SDK call reports into a Result through call, which pumps the main
 * looper until a callback fills it. Group events and messages are stored as strings in heard and
 * matched by heardEventually. A per-test tag is appended to every custom user ID, so accounts from
 * different tests never collide on the one shared server.
 */
package imsdk.data.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg.TeamMsgType;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;

import android.graphics.Bitmap;
import android.os.Looper;

import imsdk.data.IMMyself;

import imsdk.data.WirePeer;
import imserver.ImServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The group jobs of issue 8 through IMMyselfGroup, IMSDKGroup and IMGroupInfo, against the server
 * stand-in. The SDK logs in as one account after another; a second account that only needs to send
 * or read the wire is a plain wire client (Peer).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * The same key goes to IMMyself.init and to every Peer connection, so the SDK and the wire
	 * clients work within one app on the server.
	 */
	private static final String KEY = "groupsTestAppKey";
	/**
	 * Bumped once per setUp, so two tests that start within the same nanoTime bucket still get
	 * different tags.
	 */
	private static int counter;
	/**
	 * Shared by every test in the class: the first setUp starts it, and stopServer stops it after
	 * the last test.
	 */
	private static ImServer server;

	/**
	 * Filled by the listeners installed in setUp and cleared by each logIn, so a check only sees
	 * events that arrived after the latest login.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every Peer made through peer() is kept here so tearDown can close its socket.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();
	private String tag;

	/** What an OnActionListener / OnActionResultListener heard: "ok", the result or the error. */
	static final class Result implements IMMyself.OnActionListener, IMMyself.OnActionResultListener,
			IMMyself.OnActionProgressListener {
		/**
		 * Stays null until a callback runs; call polls for non-null, so a callback that never
		 * fires fails after waitFor's 10 second deadline.
		 */
		String value;

		@Override
		public void onSuccess() {
			// Plain success is the bare word, which tests compare with equals("ok").
			value = "ok";
		}

		@Override
		public void onSuccess(Object result) {
			// A result is prefixed with "ok:", so createGroup can cut off the first three
			// characters, e.g. "ok:42" gives "42".
			value = "ok:" + result;
		}

		@Override
		public void onFailure(String error) {
			// The error text is stored unchanged, so tests can assert the SDK's exact messages.
			value = error;
		}

		/**
		 * Only the final outcome matters to the tests, so progress is ignored.
		 */
		@Override
		public void onProgress(double progress) {
		}
	}

	@Before
	public void setUp() throws Exception {
		// The SDK is initialised before every test, even though the server is only started once.
		assertTrue(IMMyself.init(RuntimeEnvironment.getApplication(), KEY, null));
		if (server == null) {
			Properties p = AppContext.getProperties();
			server = new ImServer(Integer.parseInt(p.getProperty("im_port")),
					Integer.parseInt(p.getProperty("http_base").replaceAll(".*:", "")));
			server.start();
		}
		// For example, nanoTime % 100000 = 12345 with counter 3 gives "g12345x3", so id("alice")
		// becomes "aliceg12345x3".
		tag = "g" + System.nanoTime() % 100000 + "x" + (++counter);
		// Each event is turned into a space-separated string holding exactly the fields that the
		// tests later match against.
		IMMyselfGroup.setOnGroupEventsListener(new IMMyselfGroup.OnGroupEventsListener() {
			public void onAddedToGroup(String groupID, long timestamp) {
				heard.add("added " + groupID);
			}

			public void onCustomGroupInfoUpdated(String groupID, String customGroupInfo, long timestamp) {
				heard.add("custom " + groupID + " " + customGroupInfo);
			}

			public void onInitialized() {
				// groupsSyncAfterLogin expects this entry as well as a separate call to the
				// OnInitializedListener.
				heard.add("initialized");
			}

			public void onGroupDeletedByUser(String groupID, String operatorUID, long timestamp) {
				heard.add("deleted " + groupID + " " + operatorUID);
			}

			public void onGroupMemberUpdated(ArrayList memberList, String groupID, long timestamp) {
				// This relies on the list's toString, e.g. "[a, b, c]", which matches the toString
				// of the Arrays.asList lists built in groupEventsReachTheListener.
				heard.add("members " + groupID + " " + memberList);
			}

			public void onGroupNameUpdated(String groupID, String groupName, long timestamp) {
				heard.add("name " + groupID + " " + groupName);
			}

			public void onRemovedFromGroup(String groupID, String operatorUID, long timestamp) {
				heard.add("removed " + groupID + " " + operatorUID);
			}
		});
		// Bitmap and progress callbacks are ignored; only text, custom and bitmap-message content
		// is recorded.
		IMMyselfGroup.setOnGroupMessageListener(new IMMyselfGroup.OnGroupMessageListener() {
			public void onReceiveBitmap(Bitmap bitmap, String groupID, String from, long timestamp) {
			}

			public void onReceiveBitmapProgress(double progress, String groupID, String from, long timestamp) {
			}

			public void onReceiveCustomMessage(String content, String groupID, String from, long timestamp) {
				heard.add("custom message " + groupID + " " + from + " " + content);
			}

			public void onReceiveBitmapMessage(String content, String groupID, String from, long timestamp) {
				heard.add("bitmap " + groupID + " " + from + " " + content);
			}

			public void onReceiveText(String content, String groupID, String from, long timestamp) {
				heard.add("text " + groupID + " " + from + " " + content);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// The listeners are static on IMMyselfGroup; left set, they would keep writing into this
		// instance's heard list during the next test.
		IMMyselfGroup.setOnGroupEventsListener(null);
		IMMyselfGroup.setOnGroupMessageListener(null);
		IMMyselfGroup.setOnInitializedListener(null);
		for (Peer peer : peers) {
			peer.close();
		}
		// The logout's posted main-looper work is run here, so it cannot spill into the next
		// test's setUp.
		IMMyself.logout();
		idle();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
		// The field is reset so that a later test class in the same JVM starts a fresh server.
		server = null;
	}

	private static void idle() {
		// Robolectric's main looper only runs posted tasks when told to, so every wait loop calls
		// this to deliver SDK callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop idles the looper and sleeps 10 ms per round for up to 10 seconds. The final
		// assert checks the condition once more, so a timeout shows up as an assertion failure.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String call(Consumer<Result> action) throws InterruptedException {
		// Each call gets a fresh Result, so a late callback from an earlier call cannot answer
		// this one.
		Result r = new Result();
		action.accept(r);
		waitFor(() -> r.value != null);
		return r.value;
	}

	private String id(String name) {
		return name + tag;
	}

	/** Registers (first time) or logs in the SDK as name, and waits for the groups to sync. */
	private void logIn(String name, boolean register) throws Exception {
		// Logging out first drops whichever account the SDK held from an earlier step, and
		// clearing heard keeps that account's events from satisfying later checks.
		IMMyself.logout();
		idle();
		heard.clear();
		IMMyself.setCustomUserID(id(name));
		IMMyself.setPassword("secret1");
		assertEquals("ok", call(r -> {
			if (register) {
				IMMyself.register(10, r);
			} else {
				IMMyself.login(10, r);
			}
		}));
		// logIn only returns once the group module reports it is initialized; before that, group
		// calls fail with the error checked in callsBeforeTheGroupsSyncFail.
		waitFor(IMMyselfGroup::isInitialized);
	}

	private Peer peer(String name) throws Exception {
		// The Peer connects and logs in inside its constructor, so its uid is ready as soon as
		// this returns.
		Peer peer = new Peer(id(name));
		peers.add(peer);
		return peer;
	}

	private String createGroup(String name) throws Exception {
		String result = call(r -> IMMyselfGroup.createGroup(name, r));
		// The failure text is used as the assert message, so a refusal shows up in the test
		// report.
		assertTrue(result, result.startsWith("ok:"));
		return result.substring(3);
	}

	/** Group sends are limited to one a second. */
	private static void waitOutRateLimit() throws InterruptedException {
		// getLastSendTextTimeMillis is static SDK state that can survive from an earlier test.
		// Polling every 50 ms until 1000 ms have passed means a last send at t=5000 waits until
		// t=6000.
		while (System.currentTimeMillis() - IMMyselfGroup.getLastSendTextTimeMillis() < 1000) {
			Thread.sleep(50);
		}
	}

	private void heardEventually(String event) throws InterruptedException {
		waitFor(() -> heard.contains(event));
	}

	/** alice signs up and logs out; bob then makes the team "club" and adds her. */
	private long clubWithAliceAway(Peer bob) throws Exception {
		// Alice registers through the SDK so she has a uid, and that uid is read before logout;
		// the add then happens while she is offline.
		logIn("alice", true);
		long aliceUid = IMPrivateMyself.getInstance().getUID();
		IMMyself.logout();
		// The reply's teamid becomes the SDK's group ID in string form.
		long teamID = bob.request(50001, new JSONObject().put("teamtype", 1).put("teamname", "club")).getLong("teamid");
		bob.request(50022, new JSONObject().put("teamid", teamID).put("uid", aliceUid));
		return teamID;
	}

	@Test
	public void groupsSyncAfterLogin() throws Exception {
		Peer bob = peer("bob");
		long teamID = clubWithAliceAway(bob);
		List<String> initialized = new ArrayList<String>();
		// This is registered before logging in, so the sync that logIn waits for also reaches this
		// listener.
		IMMyselfGroup.setOnInitializedListener(() -> initialized.add("listener"));

		logIn("alice", false);

		String groupID = String.valueOf(teamID);
		assertEquals(Collections.singletonList(groupID), IMMyselfGroup.getMyGroupsList());
		assertTrue(IMMyselfGroup.isGroupInMyList(groupID));
		assertFalse(IMMyselfGroup.isMyOwnGroup(groupID));
		IMGroupInfo info = IMSDKGroup.getGroupInfo(groupID);
		assertEquals("club", info.getGroupName());
		assertEquals(id("bob"), info.getOwnerCustomUserID());
		// The owner is listed first, then the member who was added.
		assertEquals(java.util.Arrays.asList(id("bob"), id("alice")), info.getMemberList());
		heardEventually("initialized");
		// The listener was called exactly once during the sync.
		assertEquals(Collections.singletonList("listener"), initialized);
	}

	@Test
	public void createGroup() throws Exception {
		logIn("alice", true);
		// An empty name must still trigger a callback, and the failure must leave a non-empty
		// getLastError; the exact text is not asserted.
		assertNotNull(call(r -> IMMyselfGroup.createGroup("", r)));
		assertFalse(IMMyselfGroup.getLastError().isEmpty());

		String groupID = createGroup("my team");

		assertTrue(IMMyselfGroup.isMyOwnGroup(groupID));
		assertTrue(IMMyselfGroup.getMyGroupsList().contains(groupID));
		assertTrue(IMMyselfGroup.getMyOwnGroupIDList().contains(groupID));
		IMGroupInfo info = IMSDKGroup.getGroupInfo(groupID);
		assertEquals("my team", info.getGroupName());
		assertEquals(id("alice"), info.getOwnerCustomUserID());
		assertEquals(Collections.singletonList(id("alice")), info.getMemberList());
	}

	@Test
	public void addAndRemoveMemberAreHeardByTheMember() throws Exception {
		logIn("bob", true);
		logIn("alice", true);
		String groupID = createGroup("club");
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(groupID, id("bob"), r)));
		assertEquals(java.util.Arrays.asList(id("alice"), id("bob")), IMSDKGroup.getGroupInfo(groupID).getMemberList());

		// Bob was added while he was logged out, yet he hears the added event after logging back
		// in.
		logIn("bob", false);
		heardEventually("added " + groupID);
		assertTrue(IMMyselfGroup.isGroupInMyList(groupID));

		logIn("alice", false);
		assertEquals("ok", call(r -> IMMyselfGroup.removeMember(groupID, id("bob"), r)));
		assertEquals(Collections.singletonList(id("alice")), IMSDKGroup.getGroupInfo(groupID).getMemberList());

		logIn("bob", false);
		heardEventually("removed " + groupID + " " + id("alice"));
		assertFalse(IMMyselfGroup.isGroupInMyList(groupID));
	}

	@Test
	public void quitAndDismiss() throws Exception {
		logIn("bob", true);
		logIn("alice", true);
		String quitID = createGroup("quit");
		String dismissID = createGroup("dismiss");
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(quitID, id("bob"), r)));
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(dismissID, id("bob"), r)));
		// The owner is refused locally with this exact message before bob ever quits.
		assertEquals("Couldn't quit your owner Group.", call(r -> IMMyselfGroup.quitGroup(quitID, r)));

		logIn("bob", false);
		assertEquals("ok", call(r -> IMMyselfGroup.quitGroup(quitID, r)));
		assertFalse(IMMyselfGroup.isGroupInMyList(quitID));

		logIn("alice", false);
		assertEquals(Collections.singletonList(id("alice")), IMSDKGroup.getGroupInfo(quitID).getMemberList());
		assertEquals("ok", call(r -> IMMyselfGroup.deleteGroup(dismissID, r)));
		assertFalse(IMMyselfGroup.isGroupInMyList(dismissID));

		logIn("bob", false);
		// The operator in the deleted event is alice's custom ID, not a uid.
		heardEventually("deleted " + dismissID + " " + id("alice"));
		assertFalse(IMMyselfGroup.isGroupInMyList(dismissID));
	}

	@Test
	public void textReachesTheOtherMembers() throws Exception {
		Peer bob = peer("bob");
		logIn("alice", true);
		String groupID = createGroup("chat");
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(groupID, id("bob"), r)));

		waitOutRateLimit();
		// Sending waits for the rate limit first, since the SDK allows only one group send per
		// second.
		assertEquals("ok", call(r -> IMMyselfGroup.sendText(groupID, "hello team", r)));
		// nextPush acks and skips any team message of another type that comes first.
		JSONObject push = bob.nextPush(TeamMsgType.Normal.getValue());
		assertEquals("hello team", push.getString("msgcontent"));
		bob.request(30102, new JSONObject().put("teamid", Long.parseLong(groupID)).put("msgtype", 0)
				.put("msgcontent", "hi alice"));
		heardEventually("text " + groupID + " " + id("bob") + " hi alice");

		IMTeamChatMsgHistory history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistoryByGroupID(groupID);
		// The history holds both the sent and the received text, with the newest at index 0.
		assertEquals(2, history.getCount());
		assertEquals("hi alice", history.getTeamMsg(0).mContent);
		assertEquals("hello team", history.getTeamMsg(1).mContent);
		assertTrue(IMPrivateRecentGroups.getInstance().contains(groupID));
	}

	@Test
	public void aTextSentWhileAwayArrivesAtLogin() throws Exception {
		Peer bob = peer("bob");
		long teamID = clubWithAliceAway(bob);
		bob.request(30102, new JSONObject().put("teamid", teamID).put("msgtype", 0).put("msgcontent", "while away"));

		// the push comes before the group's member list is loaded
		logIn("alice", false);
		// Heard as a text event even though the member list had not been loaded when the push
		// arrived.
		heardEventually("text " + teamID + " " + id("bob") + " while away");
	}

	@Test
	public void bitmapAndVoiceReachTheOtherMembers() throws Exception {
		Peer bob = peer("bob");
		logIn("alice", true);
		String groupID = createGroup("photos");
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(groupID, id("bob"), r)));
		// The width of 8 lets the photo JSON below be checked against this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);

		waitOutRateLimit();
		assertEquals("ok", call(r -> IMMyselfGroup.sendBitmap(bitmap, groupID, 10, r)));
		// The push's msgcontent is itself a JSON string, so it is parsed a second time.
		JSONObject photo = new JSONObject(bob.nextPush(TeamMsgType.Photo.getValue()).getString("msgcontent"));
		assertEquals(8, photo.getInt("width"));
		// Bob sends alice's photo JSON back as his own photo message, so alice's listener reports
		// a bitmap event from bob.
		bob.request(30102, new JSONObject().put("teamid", Long.parseLong(groupID))
				.put("msgtype", TeamMsgType.Photo.getValue()).put("msgcontent", photo.toString()));
		waitFor(() -> heard.stream().anyMatch(e -> e.startsWith("bitmap " + groupID + " " + id("bob"))));

		assertTrue(IMMyselfGroup.startRecording(groupID));
		// the microphone is the host's: the recording is what this test writes where it goes
		byte[] voice = "#!AMR\n group voice".getBytes(StandardCharsets.UTF_8);
		// The bytes are written to im_record.amr in the cache dir, and the assert below expects
		// the server to hold exactly these bytes after stopRecording.
		try (FileOutputStream out = new FileOutputStream(new File(AppContext.getContext().getCacheDir(), "im_record.amr"))) {
			out.write(voice);
		}
		assertEquals("ok", call(r -> IMMyselfGroup.stopRecording(false, 20, r)));
		String fileID = new JSONObject(bob.nextPush(TeamMsgType.Audio.getValue()).getString("msgcontent")).getString("fileID");
		// The fileID from bob's audio push locates the upload on the server, and its bytes must
		// match the file written above.
		assertArrayEquals(voice, server.getFile(fileID));
	}

	@Test
	public void groupInfoCommitsAndReloads() throws Exception {
		Peer bob = peer("bob");
		Peer carol = peer("carol");
		logIn("alice", true);
		String groupID = createGroup("old name");
		long teamID = Long.parseLong(groupID);
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(groupID, id("bob"), r)));
		IMGroupInfo info = IMSDKGroup.getGroupInfo(groupID);
		// A newly created group reports a maximum of 100 members.
		assertEquals(100, info.getMaxUserCount());

		// The setters only change local state; nothing reaches the server until commitGroupInfo.
		info.setGroupName("new name");
		info.setCustomGroupInfo("{\"topic\":\"cats\"}");
		assertEquals("ok", call(r -> info.commitGroupInfo(r)));
		// Bob reads the team straight from the server to confirm that the commit landed there, not
		// just in the local info.
		JSONObject seen = bob.request(50011, new JSONObject().put("teamidlist", new JSONArray().put(teamID)))
				.getJSONArray("teaminfolist").getJSONObject(0);
		assertEquals("new name", seen.getString("teamname"));
		assertEquals("{\"topic\":\"cats\"}", seen.getString("exinfo"));
		// Bob consumes the update push that the commit produced and acks it.
		bob.nextPush(TeamMsgType.IMSDKGroupInfoUpdate.getValue());

		// Carol is added by bob over the wire, so alice's info only sees her after
		// requestUpdateMemberList.
		bob.request(50022, new JSONObject().put("teamid", teamID).put("uid", carol.uid));
		assertEquals("ok", call(r -> info.requestUpdateMemberList(r)));
		assertEquals(java.util.Arrays.asList(id("alice"), id("bob"), id("carol")), info.getMemberList());

		bob.request(50021, new JSONObject().put("teamid", teamID).put("teamname", "bob's name").put("exinfo", "x"));
		// Bob's rename and exinfo change are only visible locally after requestUpdateGroupInfo
		// reloads them.
		assertEquals("ok", call(r -> info.requestUpdateGroupInfo(r)));
		assertEquals("bob's name", info.getGroupName());
		assertEquals("x", info.getCustomGroupInfo());
	}

	@Test
	public void groupEventsReachTheListener() throws Exception {
		Peer bob = peer("bob");
		Peer carol = peer("carol");
		logIn("alice", true);
		String groupID = createGroup("events");
		long teamID = Long.parseLong(groupID);
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(groupID, id("bob"), r)));

		bob.request(50021, new JSONObject().put("teamid", teamID).put("teamname", "renamed"));
		// The info-update push carries empty content, so the name in the heard event must come
		// from the server's updated team data.
		bob.request(30102, new JSONObject().put("teamid", teamID)
				.put("msgtype", TeamMsgType.IMSDKGroupInfoUpdate.getValue()).put("msgcontent", ""));
		heardEventually("name " + groupID + " renamed");

		bob.request(50021, new JSONObject().put("teamid", teamID).put("exinfo", "custom"));
		bob.request(30102, new JSONObject().put("teamid", teamID)
				.put("msgtype", TeamMsgType.IMSDKGroupInfoUpdate.getValue()).put("msgcontent", ""));
		heardEventually("custom " + groupID + " custom");

		bob.request(50022, new JSONObject().put("teamid", teamID).put("uid", carol.uid));
		// The new-user push carries carol's custom ID and uid, and the heard member list lists
		// carol after the existing members.
		bob.request(30102, new JSONObject().put("teamid", teamID).put("msgtype", TeamMsgType.IMSDKGroupNewUser.getValue())
				.put("msgcontent", new JSONObject().put("customUserID", id("carol")).put("uid", carol.uid).toString()));
		heardEventually("members " + groupID + " " + java.util.Arrays.asList(id("alice"), id("bob"), id("carol")));
	}

	@Test
	public void callsBeforeTheGroupsSyncFail() throws Exception {
		String notInit = "group module not initialized yet.";
		// setUp initialises the SDK but nothing logs in here, so the group module never syncs.
		assertFalse(IMMyselfGroup.isInitialized());
		assertEquals(notInit, call(r -> IMMyselfGroup.createGroup("club", r)));
		assertEquals(notInit, call(r -> IMMyselfGroup.sendText("12", "hello", r)));
		assertEquals(notInit, call(r -> IMMyselfGroup.addMember("12", "bob", r)));
		assertEquals(notInit, call(r -> IMMyselfGroup.removeMember("12", "bob", r)));
		assertEquals(notInit, call(r -> IMMyselfGroup.quitGroup("12", r)));
		assertEquals(notInit, call(r -> IMMyselfGroup.deleteGroup("12", r)));
	}

	@Test
	public void localChecksRefuseWrongMembersAndGroups() throws Exception {
		Peer bob = peer("bob");
		logIn("alice", true);
		String groupID = createGroup("club");
		// Bob creates a team that alice does not belong to, to test calls on someone else's group.
		long othersTeam = bob.request(50001, new JSONObject().put("teamtype", 1).put("teamname", "bob's"))
				.getLong("teamid");
		String othersID = String.valueOf(othersTeam);

		// Each of these is refused with a fixed message; the group is alice's own, with alice as
		// its only member.
		assertEquals("Group already contain this member.", call(r -> IMMyselfGroup.addMember(groupID, id("alice"), r)));
		assertEquals("Couldn't remove yourself.", call(r -> IMMyselfGroup.removeMember(groupID, id("alice"), r)));
		assertEquals("The user is not a member of Group.", call(r -> IMMyselfGroup.removeMember(groupID, id("bob"), r)));
		assertEquals("It is not your own group", call(r -> IMMyselfGroup.deleteGroup(othersID, r)));
		assertEquals("It is not a group in my list.", call(r -> IMMyselfGroup.sendText(othersID, "hi", r)));
		assertEquals("It is not a group in my list.", call(r -> IMMyselfGroup.quitGroup(othersID, r)));
		assertNull(IMSDKGroup.getGroupInfo("not a group"));
		// A failed getGroupInfo leaves its reason in getLastError.
		assertFalse(IMSDKGroup.getLastError().isEmpty());
		// no such account: the server's uid lookup fails the add
		assertFalse("ok".equals(call(r -> IMMyselfGroup.addMember(groupID, id("ghost"), r))));
		// The failed add left the member list unchanged.
		assertEquals(Collections.singletonList(id("alice")), IMSDKGroup.getGroupInfo(groupID).getMemberList());
	}

	@Test
	public void serverRefusalsReachTheListener() throws Exception {
		Peer bob = peer("bob");
		logIn("alice", true);
		// Same setup as clubWithAliceAway, with a different team name that the later checks read.
		long aliceUid = IMPrivateMyself.getInstance().getUID();
		IMMyself.logout();
		long teamID = bob.request(50001, new JSONObject().put("teamtype", 1).put("teamname", "bob's")).getLong("teamid");
		bob.request(50022, new JSONObject().put("teamid", teamID).put("uid", aliceUid));
		logIn("alice", false);
		IMGroupInfo info = IMSDKGroup.getGroupInfo(String.valueOf(teamID));
		assertEquals("bob's", info.getGroupName());

		// bob drops alice behind her back: the server refuses her commit
		bob.request(50023, new JSONObject().put("teamid", teamID).put("uid", aliceUid));
		info.setGroupName("alice's");
		// The refused commit must not reach the server; bob still reads the old name back.
		assertFalse("ok".equals(call(r -> info.commitGroupInfo(r))));
		assertEquals("bob's", bob.request(50011, new JSONObject().put("teamidlist", new JSONArray().put(teamID)))
				.getJSONArray("teaminfolist").getJSONObject(0).getString("teamname"));

		// and once the team is gone, reloading it fails
		bob.request(50002, new JSONObject().put("teamid", teamID));
		// After the team is gone, both reload calls must end in a failure callback rather than
		// "ok".
		assertFalse("ok".equals(call(r -> info.requestUpdateMemberList(r))));
		assertFalse("ok".equals(call(r -> info.requestUpdateGroupInfo(r))));
	}

	@Test
	public void sendsAreLimitedToOneASecond() throws Exception {
		logIn("alice", true);
		String groupID = createGroup("chat");
		waitOutRateLimit();
		// Polls until the millisecond part of the clock is at most 500, so a start at .730 s waits
		// until the next second's .000.
		while (System.currentTimeMillis() % 1000 > 500) {
			Thread.sleep(10);
		}
		Result first = new Result();
		// The first send is not waited on; its callback is only checked at the end, after the two
		// refused sends.
		IMMyselfGroup.sendText(groupID, "one", first);
		// The SDK records the send time as the call is made, before the first send's callback
		// arrives.
		assertTrue(System.currentTimeMillis() - IMMyselfGroup.getLastSendTextTimeMillis() < 1000);
		assertEquals("发送频率太快", call(r -> IMMyselfGroup.sendText(groupID, "two", r)));
		// A bitmap shares the text send limit and is refused with the same message.
		assertEquals("发送频率太快", call(r -> IMMyselfGroup.sendBitmap(
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), groupID, 10, r)));
		waitFor(() -> first.value != null);
		assertEquals("ok", first.value);
	}

	@Test
	public void recentGroupsAndMemberListsReadBackFromTheirFiles() throws Exception {
		Peer bob = peer("bob");
		logIn("alice", true);
		String groupID = createGroup("kept");
		assertEquals("ok", call(r -> IMMyselfGroup.addMember(groupID, id("bob"), r)));
		waitOutRateLimit();
		assertEquals("ok", call(r -> IMMyselfGroup.sendText(groupID, "hello", r)));
		// Bob's copy of the text is consumed and acked before the stored state is checked.
		bob.nextPush(TeamMsgType.Normal.getValue());

		// newInstance rebuilds the recent-groups list, so finding the group here shows it was
		// stored, with this group at index 0.
		IMPrivateRecentGroups.newInstance();
		assertTrue(IMPrivateRecentGroups.getInstance().contains(groupID));
		assertEquals(groupID, IMPrivateRecentGroups.getInstance().getGroupID(0));
		// A fresh team info with only its team ID set loads its member uids from its file, with
		// alice's uid before bob's.
		IMPrivateTeamInfo stored = new IMPrivateTeamInfo();
		stored.mTeamID = Long.parseLong(groupID);
		assertTrue(stored.readFromFile());
		assertEquals(java.util.Arrays.asList(IMPrivateMyself.getInstance().getUID(), bob.uid), stored.getUIDList());
	}

	/** A second account, logged in as itself. */
	private static final class Peer extends WirePeer {
		Peer(String customUserID) throws Exception {
			// KEY places every peer in the same app as the SDK.
			super(customUserID, KEY);
		}

		/** The next team message of that type (acked); earlier ones are acked and skipped. */
		JSONObject nextPush(int msgType) throws Exception {
			while (true) {
				// Pushes that request buffered while awaiting an answer are drained first, oldest
				// first; only then is the socket read, which throws once WirePeer's 10 second
				// socket timeout passes.
				JSONObject frame = pushes.isEmpty() ? readFrame() : pushes.remove(0);
				// Frames with any other cmd are dropped without an ack.
				if (frame.getInt("cmd") == 35102) {
					JSONObject body = frame.getJSONObject("body");
					// Every team message is acked by msgid before its type is checked, so the
					// skipped ones are acked too; this request can itself buffer more pushes for
					// later rounds.
					request(30202, new JSONObject().put("msgid", body.getLong("msgid")));
					if (body.getInt("msgtype") == msgType) {
						return body;
					}
				}
			}
		}
	}
}
