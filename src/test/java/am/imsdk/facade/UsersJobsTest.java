/*
 * Runs the users-area jobs (friend requests, friend adds, blacklisting, user info, nicknames,
 * custom info and avatars) against a local ImServer that each test starts after initializing the
 * SDK. Outcome adapts both the facade callbacks and BaseAction's end listeners. start and
 * startAndFail attach it, start the action, and wait for success or failure. Accounts are made and
 * switched through signIn, which waits until the relation lists have loaded so that later changes
 * are not overwritten.
 */
package am.imsdk.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.BaseAction;
import am.imsdk.action.relation.BlacklistAction;
import am.imsdk.action.relation.FriendAddAction;
import am.imsdk.action.relation.FriendSyncAction;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.task.msg.UserMsgSender;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import imsdk.data.IMMyself;
import imsdk.data.relations.IMMyselfRelations;

import imserver.ImServer;
import imserver.LoginCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of the users area, each with two accounts on the stand-in: the SDK signs in as one,
 * then as the other (a push waits on the server until its account signs in).
 */
@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest {

	/**
	 * Static, so the count survives JUnit's new instance per test and the keys run usersappkey1,
	 * usersappkey2 and so on.
	 */
	private static int runs;

	private ImServer server;
	/**
	 * Kept so that relationActionsFailForUsersTheyCannotActOn can add an account to the server
	 * under the same key.
	 */
	private String appKey;

	@Before
	public void setUp() throws Exception {
		// initialize first: its first call with this context sets the socket's app key. A new key
		// per test wipes the SDK's cached users (its singletons outlive a test; each test's
		// stand-in hands out the same uids again).
		appKey = "usersappkey" + ++runs;
		assertTrue(MyselfFacade.initialize(RuntimeEnvironment.getApplication(), appKey, null));
		Properties prop = AppContext.getProperties();
		String httpBase = prop.getProperty("http_base");
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.start();
	}

	@After
	public void tearDown() {
		// The finally stops the server even if logout throws, so the next test can start its own
		// on the same ports.
		try {
			MyselfFacade.logout();
		} finally {
			server.stop();
		}
	}

	/**
	 * Polls every 10 ms for up to 15 s, idling the main looper each round; the final assert makes
	 * a timeout fail the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Collects the outcome of an action or request. */
	private static final class Outcome implements IMMyself.OnActionListener,
			BaseAction.DoneEndListener, BaseAction.FailedEndListener {
		/**
		 * ok is set by either success callback and failure by either failure callback, so one wait
		 * covers both listener families.
		 */
		volatile boolean ok;
		volatile String failure;

		public void onSuccess() {
			ok = true;
		}

		public void onFailure(String error) {
			failure = error;
		}

		public void onActionDoneEnd() {
			ok = true;
		}

		public void onActionFailedEnd(String error) {
			failure = error;
		}

		/**
		 * Sets the action's public end listeners; it must run before start so that an early result
		 * is not missed. Returns this for chaining.
		 */
		Outcome attach(BaseAction action) {
			action.doneEndListener = this;
			action.failedEndListener = this;
			return this;
		}

		void await() throws InterruptedException {
			waitFor(() -> ok || failure != null);
			assertNull(failure);
		}

		/**
		 * The wait guarantees that a result came, so a non-ok outcome here always carries a
		 * failure message.
		 */
		String awaitFailure() throws InterruptedException {
			waitFor(() -> ok || failure != null);
			assertFalse(ok);
			return failure;
		}
	}

	private static void signIn(String customUserID, boolean register) throws InterruptedException {
		MyselfFacade.logout();
		MyselfFacade.setCustomUserID(customUserID);
		MyselfFacade.setPassword("secret");
		Outcome outcome = new Outcome();
		if (register) {
			MyselfFacade.register(20, outcome);
		} else {
			MyselfFacade.loginPure(20, outcome);
		}
		outcome.await();
		// the lists that the login's FriendSyncAction loads would overwrite a change made before
		waitFor(() -> IMPrivateMyself.getInstance().getRelationsInited());
	}

	/**
	 * Starts the action and fails the test unless it ends with success.
	 */
	private static void start(BaseAction action) throws InterruptedException {
		Outcome outcome = new Outcome().attach(action);
		action.start();
		outcome.await();
	}

	/**
	 * Starts the action and returns its failure message, failing the test if it succeeds instead.
	 */
	private static String startAndFail(BaseAction action) throws InterruptedException {
		Outcome outcome = new Outcome().attach(action);
		action.start();
		return outcome.awaitFailure();
	}

	@Test
	public void friendRequestReachesTheOtherAccountAgreementMakesBothFriendsAndSyncLoadsThem()
			throws Exception {
		signIn("bob", true);
		signIn("alice", true);
		// The friend request is built by hand as a raw user message; its client send time is in
		// whole seconds.
		UserMsgSender sender = new UserMsgSender();
		sender.message = new IMUserMsg();
		sender.message.mUserMsgType = IMUserMsg.UserMsgType.IMSDKFriendRequest;
		sender.message.mToCustomUserID = "bob";
		sender.message.mContent = "hello bob";
		sender.message.mClientSendTime = System.currentTimeMillis() / 1000;
		start(sender);

		List<String> requests = new ArrayList<>();
		// Set before bob signs in, so the request waiting on the server is recorded as
		// "from:text".
		SdkListeners.friendRequestListener = (text, from, time) -> requests.add(from + ":" + text);
		signIn("bob", false);
		waitFor(() -> requests.size() == 1);
		assertEquals("alice:hello bob", requests.get(0));

		// Signed in as bob, adding alice is the agreement to her request.
		FriendAddAction agree = new FriendAddAction();
		agree.customUserID = "alice";
		start(agree);
		assertTrue(IMMyselfRelations.isMyFriend("alice"));

		signIn("alice", false);
		// alice learns of the friendship only after signing in, so the check waits.
		waitFor(() -> IMMyselfRelations.isMyFriend("bob"));

		// Clearing the local list first proves that the sync reloads bob from the server.
		IMPrivateFriendsMgr.getInstance().clear();
		start(new FriendSyncAction());
		assertTrue(IMMyselfRelations.isMyFriend("bob"));
	}

	@Test
	public void blacklistMovesAFriendToTheBlacklistOnBothSides() throws Exception {
		signIn("bob", true);
		signIn("alice", true);
		// FriendAddAction takes a uid already known (as from bob's request): fetch bob's info first
		Outcome known = new Outcome();
		UserInfoRequests.fetchUserInfo("bob", known);
		known.await();
		FriendAddAction add = new FriendAddAction();
		add.customUserID = "bob";
		start(add);
		assertTrue(IMMyselfRelations.isMyFriend("bob"));

		// Blacklisting a friend also removes him from the friends list.
		BlacklistAction blacklist = new BlacklistAction();
		blacklist.customUserID = "bob";
		start(blacklist);
		assertTrue(IMMyselfRelations.isMyBlacklistUser("bob"));
		assertFalse(IMMyselfRelations.isMyFriend("bob"));

		signIn("bob", false);
		// From bob's side, a sync no longer lists alice as a friend.
		start(new FriendSyncAction());
		assertFalse(IMMyselfRelations.isMyFriend("alice"));
	}

	@Test
	public void userInfoFetchGetsIdsNicknamePhotoAndCustomInfoAndAnUnknownIdFails() throws Exception {
		signIn("carol", true);
		Outcome nickname = new Outcome();
		// carol's nickname and custom info are set while she is signed in, so alice can fetch them
		// later.
		NicknameManager.updateNickname("Carol", 20, nickname);
		nickname.await();
		Outcome info = new Outcome();
		CustomUserInfoApi.requestCustomUserInfo("likes tea", info);
		info.await();
		signIn("dave", true);
		signIn("alice", true);

		Outcome one = new Outcome();
		UserInfoRequests.fetchUserInfo("carol", one);
		one.await();
		IMPrivateUserInfo carol = IMUsersMgr.getInstance().getUserInfo("carol");
		assertEquals("Carol", carol.getNickname());
		assertEquals("likes tea", carol.getCustomUserInfo());

		Outcome both = new Outcome();
		// A batch fetch of both users; its success gives dave a nonzero uid in the users manager.
		UserInfoRequests.fetchUserInfos(new ArrayList<>(Arrays.asList("carol", "dave")), both);
		both.await();
		assertTrue(IMUsersMgr.getInstance().getUID("dave") != 0);

		Outcome unknown = new Outcome();
		UserInfoRequests.fetchUserInfo("nobody", unknown);
		// An ID the server does not know fails with its message.
		assertEquals("cid don't Exist", unknown.awaitFailure());
	}

	@Test
	public void customUserInfoIsSetReadFollowedAndCustomIdsChecked() throws Exception {
		signIn("carol", true);
		Outcome set = new Outcome();
		CustomUserInfoApi.requestCustomUserInfo("first", set);
		set.await();
		signIn("alice", true);

		Outcome sync = new Outcome();
		CustomUserInfoFacade.syncCustomUserInfo("carol", sync);
		sync.await();
		assertEquals("first", CustomUserInfoFacade.getCustomUserInfoText("carol"));

		int[] changes = new int[1];
		// Counts every data-changed notice for carol.
		imsdk.data.IMSDK.OnDataChangedListener listener = () -> changes[0]++;
		CustomUserInfoFacade.addDataChangedListener("carol", listener);
		// carol changes her info to "second", then alice resyncs and should read the new text.
		signIn("carol", false);
		Outcome change = new Outcome();
		CustomUserInfoApi.requestCustomUserInfo("second", change);
		change.await();
		signIn("alice", false);
		Outcome resync = new Outcome();
		CustomUserInfoFacade.syncCustomUserInfo("carol", resync);
		resync.await();
		assertEquals("second", CustomUserInfoFacade.getCustomUserInfoText("carol"));
		assertTrue(changes[0] > 0);

		// Boxed Booleans, so null means no answer has come yet.
		Boolean[] exists = new Boolean[2];
		CustomUserInfoFacade.checkCustomUserIDExists("carol", new IMMyself.OnCheckCIDExistActionListener() {
			public void onSuccess(boolean exist) {
				exists[0] = exist;
			}

			public void onFailure(String error) {
			}
		});
		CustomUserInfoFacade.checkCustomUserIDExists("ghost", new IMMyself.OnCheckCIDExistActionListener() {
			public void onSuccess(boolean exist) {
				exists[1] = exist;
			}

			public void onFailure(String error) {
			}
		});
		waitFor(() -> exists[0] != null && exists[1] != null);
		assertTrue(exists[0]);
		assertFalse(exists[1]);

		List<List> found = new ArrayList<>();
		// The batch check answers with only the IDs that exist, in request order: carol and alice,
		// never ghost.
		CustomUserInfoFacade.checkCustomUserIDsExist(Arrays.asList("carol", "ghost", "alice"),
				new IMMyself.OnBatchCheckCIDExistActionListener() {
					public void onSuccess(List existCustomUserIDs) {
						found.add(existCustomUserIDs);
					}

					public void onFailure(String error) {
					}
				});
		waitFor(() -> found.size() == 1);
		assertEquals(Arrays.asList("carol", "alice"), found.get(0));
	}

	@Test
	public void nicknameIsSetAndReadByAnotherAccount() throws Exception {
		signIn("carol", true);
		Outcome set = new Outcome();
		NicknameManager.updateNickname("Caz", 20, set);
		set.await();
		signIn("alice", true);

		String[] read = new String[1];
		NicknameManager.requestNickname("carol", 20, new IMMyself.OnActionResultListener() {
			public void onSuccess(Object result) {
				// String.valueOf turns the result object into text. A failure is stored as
				// "failed: ..." so the wait ends and the assert shows the error.
				read[0] = String.valueOf(result);
			}

			public void onFailure(String error) {
				read[0] = "failed: " + error;
			}
		});
		waitFor(() -> read[0] != null);
		assertEquals("Caz", read[0]);
		assertEquals("Caz", NicknameManager.getNickname("carol"));
	}

	@Test
	public void avatarIsUploadedReadBackInEveryFormAndDownloadedByAnotherAccount() throws Exception {
		signIn("carol", true);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		List<Double> progress = new ArrayList<>();
		Outcome upload = new Outcome();
		// The inline listener writes into the shared Outcome, so upload.await works as usual.
		MainPhotoApi.uploadMainPhoto(bitmap, new IMMyself.OnActionProgressListener() {
			public void onSuccess() {
				upload.ok = true;
			}

			public void onFailure(String error) {
				upload.failure = error;
			}

			public void onProgress(double p) {
				progress.add(p);
			}
		});
		upload.await();
		assertFalse(progress.isEmpty());
		// Avatar upload progress ends at 1.0, checked to within 0.001.
		assertEquals(1.0, progress.get(progress.size() - 1), 0.001);

		assertNotNull(MainPhotoApi.getMainPhotoBitmapDefault());
		assertNotNull(MainPhotoApi.getMainPhotoBitmap(32, 24));
		assertNotNull(MainPhotoApi.getMainPhotoUri());
		assertNotNull(MainPhotoApi.getMainPhotoUriOfSize(32, 24));
		byte[] bytes = MainPhotoApi.getMainPhotoBytes();
		assertTrue(bytes.length > 0);
		assertNotNull(MainPhotoApi.getMainPhotoBytesOfSize(32, 24));
		// No thumbnail of size 0: the getters answer null instead of throwing.
		assertNull(MainPhotoApi.getMainPhotoUriOfSize(0, 0));
		assertNull(MainPhotoApi.getMainPhotoBytesOfSize(0, 0));

		signIn("alice", true);
		Object[] got = new Object[2];
		// alice requests carol's photo at 16x12. The bitmap comes back 16 wide, but the buffer
		// must equal carol's full photo bytes.
		MainPhotoHelper.requestMainPhoto("carol", 16, 12,
				new imsdk.data.mainphoto.IMSDKMainPhoto.OnBitmapRequestProgressListener() {
					public void onSuccess(Bitmap b, byte[] buffer) {
						got[0] = b;
						got[1] = buffer;
					}

					public void onSuccess(String fileID, String fileUrl) {
					}

					public void onFailure(String error) {
						// A failure is stored as a String, so the Bitmap cast below fails the
						// test.
						got[0] = error;
					}

					public void onProgress(double p) {
					}
				});
		waitFor(() -> got[0] != null);
		assertEquals(16, ((Bitmap) got[0]).getWidth());
		assertArrayEquals(bytes, (byte[]) got[1]);

		Object[] downloaded = new Object[1];
		// The download form of the same request must also yield a Bitmap, not an error string.
		MainPhotoHelper.downloadMainPhoto("carol", 16, 12,
				new imsdk.data.mainphoto.IMSDKMainPhoto.onDownloadImageListener() {
					public void onSuccess(String customUserID, Bitmap b) {
						downloaded[0] = b;
					}

					public void onFailure(int errorCode, String error) {
						downloaded[0] = error;
					}

					public void onProgress(double p) {
					}
				});
		waitFor(() -> downloaded[0] != null);
		assertTrue(downloaded[0] instanceof Bitmap);
	}

	@Test
	public void relationActionsFailForUsersTheyCannotActOn() throws Exception {
		signIn("alice", true);
		// bob's account was made on another device: this one has not seen his uid
		LoginCommands.of(server).addAccount(appKey, "bob", "secret", LoginCommands.KIND_USER);
		// agreeing needs the uid that a request brings
		FriendAddAction unknown = new FriendAddAction();
		unknown.customUserID = "bob";
		// Without bob's uid, the add fails with the server's error.
		assertEquals("Server Error", startAndFail(unknown));
		// the server refuses a friendship with oneself: the list command's failure ends the action
		FriendAddAction self = new FriendAddAction();
		self.customUserID = "alice";
		assertEquals("IMSDK Error", startAndFail(self));
		assertFalse(IMMyselfRelations.isMyFriend("alice"));

		BlacklistAction nobody = new BlacklistAction();
		nobody.customUserID = "nobody";
		// An ID that no account has fails before any blacklisting.
		assertEquals("CustomUserID don't Exist", startAndFail(nobody));
		// a user who is no friend goes straight to the blacklist, and only once
		BlacklistAction stranger = new BlacklistAction();
		stranger.customUserID = "bob";
		start(stranger);
		assertTrue(IMMyselfRelations.isMyBlacklistUser("bob"));
		BlacklistAction again = new BlacklistAction();
		again.customUserID = "bob";
		// Blacklisting the same user a second time fails.
		assertEquals("IMSDK Error", startAndFail(again));
	}

	@Test
	public void userInfoRequestsRefuseMissingValuesWithoutSending() throws Exception {
		// Nothing signs in here, so each check must fail on its missing value alone.
		Outcome nickname = new Outcome();
		NicknameManager.updateNickname("", 20, nickname);
		assertEquals("nickname is null", nickname.awaitFailure());
		Outcome info = new Outcome();
		CustomUserInfoApi.requestCustomUserInfo(null, info);
		assertEquals("customUserInfo is null", info.awaitFailure());
		String[] failures = new String[2];
		CustomUserInfoFacade.checkCustomUserIDExists("", new IMMyself.OnCheckCIDExistActionListener() {
			public void onSuccess(boolean exist) {
			}

			public void onFailure(String error) {
				failures[0] = error;
			}
		});
		CustomUserInfoFacade.checkCustomUserIDsExist(null, new IMMyself.OnBatchCheckCIDExistActionListener() {
			public void onSuccess(List existCustomUserIDs) {
			}

			public void onFailure(String error) {
				failures[1] = error;
			}
		});
		waitFor(() -> failures[0] != null && failures[1] != null);
		// Only the batch message is compared; the empty single ID just has to produce some
		// failure.
		assertEquals("params is null", failures[1]);
	}
}
