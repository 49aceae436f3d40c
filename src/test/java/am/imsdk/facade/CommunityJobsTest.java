/*
 * Runs the community calls of IMCommunity and CommunityActions end to end against a local
 * ImServer. signIn switches between registered accounts, so topics, comments and likes come from
 * different users. Result implements every listener these calls take and records success, a value,
 * a list with its last-page flag, or a failure text. await and awaitFailure pump the main looper
 * and assert which of those arrived. setUp initialises MyselfFacade after the server starts, and
 * tearDown stops the server even if logout throws.
 */
package am.imsdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.BaseAction;
import am.imsdk.action.relation.FriendAddAction;
import am.imsdk.cache.LastTimeStore;

import android.graphics.Bitmap;
import android.os.Looper;

import imsdk.data.IMMyself;
import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import imserver.ImServer;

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
 * The community jobs through IMCommunity and CommunityActions, with two accounts on the stand-in:
 * writes over the socket, list reads over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	private ImServer server;

	@Before
	public void setUp() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		Properties prop = AppContext.getProperties();
		String httpBase = prop.getProperty("http_base");
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.start();
		assertTrue(MyselfFacade.initialize(RuntimeEnvironment.getApplication(), "commuappkey", null));
	}

	@After
	public void tearDown() {
		try {
			MyselfFacade.logout();
		} finally {
			server.stop();
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 15 s, idling the main looper between 10 ms sleeps.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Collects the outcome of any community call. */
	private static final class Result implements IMMyself.OnActionListener,
			IMMyself.OnActionResultListener, BaseAction.DoneEndListener, BaseAction.FailedEndListener,
			IMCommunity.OnGetDynamicTopicsListener, IMCommunity.OnGetTopicInfoListener,
			IMCommunity.OnGetTopicInfoListListener, IMCommunity.OnGetCommInfoListListener,
			IMCommunity.OnGetBatchCommInfoListListener, IMCommunity.OnGetUserInfoListListener,
			IMCommunity.OnGetBatchUserInfoListListener, IMCommunity.onDownloadImageListener {
		/**
		 * Volatile so that a callback's writes on any thread are seen by the polling loop.
		 */
		volatile boolean ok;
		volatile Object result;
		volatile List list;
		volatile boolean isLast;
		volatile String failure;

		public void onSuccess() {
			ok = true;
		}

		public void onSuccess(Object result) {
			this.result = result;
			ok = true;
		}

		public void onSuccess(List list, boolean isLast) {
			this.list = list;
			this.isLast = isLast;
			ok = true;
		}

		public void onSuccess(CMTopicInfo topicInfo) {
			this.result = topicInfo;
			ok = true;
		}

		public void onSuccess(List list) {
			this.list = list;
			ok = true;
		}

		public void onSuccess(String url, Bitmap bitmap) {
			this.result = bitmap;
			ok = true;
		}

		public void onProgress(double percent) {
		}

		public void onFailure(String error) {
			failure = error;
		}

		public void onFailure(int code, String msg) {
			failure = code + " " + msg;
		}

		public void onActionDoneEnd() {
			ok = true;
		}

		public void onActionFailedEnd(String error) {
			failure = error;
		}

		/**
		 * await fails the test if a failure arrived. awaitFailure fails it if a success arrived,
		 * then returns the failure text.
		 */
		Result await() throws InterruptedException {
			waitFor(() -> ok || failure != null);
			assertNull(failure);
			return this;
		}

		String awaitFailure() throws InterruptedException {
			waitFor(() -> ok || failure != null);
			assertFalse(ok);
			return failure;
		}

		/**
		 * Casts the stored result to Long. The create and modify calls report the topic or comment
		 * ID this way.
		 */
		long id() throws InterruptedException {
			await();
			return (Long) result;
		}
	}

	/**
	 * Logs out first so each sign-in starts fresh. register creates the account, and false logs in
	 * to one made earlier. After the callback it also waits for isLogined.
	 */
	private static void signIn(String customUserID, boolean register) throws InterruptedException {
		MyselfFacade.logout();
		MyselfFacade.setCustomUserID(customUserID);
		MyselfFacade.setPassword("secret");
		Result outcome = new Result();
		if (register) {
			MyselfFacade.register(20, outcome);
		} else {
			MyselfFacade.loginPure(20, outcome);
		}
		outcome.await();
		waitFor(MyselfFacade::isLogined);
	}

	/**
	 * 8×6 bitmaps. downloadATopicPicture checks the width 8 after the round trip.
	 */
	private static ArrayList<Bitmap> bitmaps(int n) {
		ArrayList<Bitmap> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			list.add(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		}
		return list;
	}

	private static long topic(String text) throws InterruptedException {
		Result r = new Result();
		IMCommunity.createTopic("t", text, null, r);
		return r.id();
	}

	private static CMTopicInfo topicInfo(long id) throws InterruptedException {
		Result r = new Result();
		IMCommunity.getTopicInfo(id, r);
		r.await();
		return (CMTopicInfo) r.result;
	}

	private static String cids(List<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			// Takes the creator of a topic or a comment and casts anything else to CMUserInfo. A
			// list of another type would throw ClassCastException.
			CMUserInfo user = item instanceof CMTopicInfo ? ((CMTopicInfo) item).getTopicCreator()
					: item instanceof CMCommInfo ? ((CMCommInfo) item).getCommCreator() : (CMUserInfo) item;
			// Separator only between items, giving for example "bob,alice".
			sb.append(sb.length() == 0 ? "" : ",").append(user.getCustomUserID());
		}
		return sb.toString();
	}

	@Test
	public void createAndModifyATopicWithPicturesAndTheLimitsFail() throws Exception {
		signIn("bob", true);
		Result created = new Result();
		IMCommunity.createTopic("Hello", "first words", bitmaps(2), created);
		long id = created.id();
		CMTopicInfo info = topicInfo(id);
		assertEquals("Hello", info.getTopicTitle());
		assertEquals(2, info.getTopicImages().length);
		assertEquals("bob", info.getTopicCreator().getCustomUserID());

		Result modified = new Result();
		IMCommunity.modifyTopic(id, "Hello again", "second words", bitmaps(1), modified);
		assertEquals(id, modified.id());
		info = topicInfo(id);
		assertEquals("second words", info.getTopicContent());
		assertEquals(1, info.getTopicImages().length);

		// 601 x's. The first 101 make a title one over 100, the whole string is one over 600, and
		// 10 bitmaps are one over 9. Each call must fail with its own message.
		char[] longText = new char[601];
		Arrays.fill(longText, 'x');
		Result title = new Result();
		IMCommunity.createTopic(new String(longText, 0, 101), "text", null, title);
		assertEquals("title length limit 100 words", title.awaitFailure());
		Result text = new Result();
		IMCommunity.createTopic("t", new String(longText), null, text);
		assertEquals("content length limit 600 words", text.awaitFailure());
		Result pictures = new Result();
		IMCommunity.createTopic("t", "text", bitmaps(10), pictures);
		assertEquals("bitmaps size limit 9", pictures.awaitFailure());
	}

	@Test
	public void createAndModifyACommentOnAnotherAccountsTopic() throws Exception {
		signIn("bob", true);
		long topicId = topic("a topic");
		signIn("alice", true);
		Result created = new Result();
		IMCommunity.createComment(topicId, "nice", created);
		long commId = created.id();
		Result modified = new Result();
		IMCommunity.modifyComment(topicId, commId, "nicer", modified);
		assertEquals(commId, modified.id());

		Result list = new Result();
		IMCommunity.getNextCommentList(10, topicId, list);
		list.await();
		assertEquals(1, list.list.size());
		assertEquals("nicer", ((CMCommInfo) list.list.get(0)).getCommContent());
		assertEquals("alice", cids(list.list));

		Result missing = new Result();
		// topicId + 1000 is expected to name no topic, and the asserted text is "commId is no
		// exist".
		IMCommunity.createComment(topicId + 1000, "lost", missing);
		assertEquals("commId is no exist", missing.awaitFailure());
	}

	@Test
	public void deleteACommentAndATopic() throws Exception {
		signIn("bob", true);
		long topicId = topic("to delete");
		Result comment = new Result();
		IMCommunity.createComment(topicId, "soon gone", comment);
		long commId = comment.id();

		Result deleteComment = new Result();
		IMCommunity.deleteComment(commId, deleteComment);
		deleteComment.await();
		Result list = new Result();
		IMCommunity.getNextCommentList(10, topicId, list);
		list.await();
		// Once the only comment is deleted, the list callback gives null rather than an empty
		// list.
		assertNull(list.list);

		Result deleteTopic = new Result();
		IMCommunity.deleteTopic(topicId, deleteTopic);
		deleteTopic.await();
		// A deleted topic reads as null, and deleting it again fails.
		assertNull(topicInfo(topicId));
		Result again = new Result();
		IMCommunity.deleteTopic(topicId, again);
		assertEquals("community operate failed", again.awaitFailure());
	}

	@Test
	public void likeAndDislikeATopicAndACommentAndCancelEach() throws Exception {
		signIn("bob", true);
		long topicId = topic("likeable");
		Result c = new Result();
		IMCommunity.createComment(topicId, "also likeable", c);
		long commId = c.id();
		signIn("alice", true);

		Result r = new Result();
		IMCommunity.likeTopic(topicId, r);
		r.await();
		// A second like by the same account fails with "operate repeat". The later dislike is
		// accepted, giving one praise and one despise.
		r = new Result();
		IMCommunity.likeTopic(topicId, r);
		assertEquals("operate repeat", r.awaitFailure());
		r = new Result();
		IMCommunity.dislikeTopic(topicId, r);
		r.await();
		r = new Result();
		IMCommunity.likeComment(commId, r);
		r.await();
		r = new Result();
		IMCommunity.dislikeComment(commId, r);
		r.await();
		CMTopicInfo info = topicInfo(topicId);
		assertEquals(1, info.getPraiseNums());
		assertEquals(1, info.getDespiseNums());

		r = new Result();
		IMCommunity.cancelLikeTopic(topicId, r);
		r.await();
		r = new Result();
		IMCommunity.cancelDislikeTopic(topicId, r);
		r.await();
		r = new Result();
		IMCommunity.cancelLikeComment(commId, r);
		r.await();
		r = new Result();
		IMCommunity.cancelDislikeComment(commId, r);
		r.await();
		assertEquals(0, topicInfo(topicId).getPraiseNums());
		// Cancelling a like already cancelled fails.
		r = new Result();
		IMCommunity.cancelLikeTopic(topicId, r);
		assertEquals("community operate failed", r.awaitFailure());

		r = new Result();
		IMCommunity.likeTopic(topicId + 1000, r);
		assertEquals("topicId is no exist", r.awaitFailure());
		r = new Result();
		IMCommunity.dislikeComment(commId + 1000, r);
		assertEquals("commId is no exist", r.awaitFailure());
	}

	@Test
	public void topicListsNewestNextPageFriendsUserHotAndTop() throws Exception {
		signIn("alice", true);
		topic("a1");
		signIn("carol", true);
		topic("c1");
		signIn("bob", true);
		// bob adds alice as a friend through FriendAddAction. Result serves as both end listeners
		// so it can be awaited.
		FriendAddAction add = new FriendAddAction();
		add.customUserID = "alice";
		Result added = new Result();
		add.doneEndListener = added;
		add.failedEndListener = added;
		add.start();
		added.await();
		topic("b1");
		topic("b2");

		Result r = new Result();
		// Four topics exist. The first page of 3, newest first, is bob, bob, carol and not last.
		// The next page is alice and last. The friends list leaves out carol.
		IMCommunity.getNewAllTopicList(3, r);
		r.await();
		assertEquals("bob,bob,carol", cids(r.list));
		assertFalse(r.isLast);
		r = new Result();
		IMCommunity.getNextAllTopicList(3, r);
		r.await();
		assertEquals("alice", cids(r.list));
		assertTrue(r.isLast);

		r = new Result();
		IMCommunity.getNewFriendsTopicList(10, r);
		r.await();
		assertEquals("bob,bob,alice", cids(r.list));
		r = new Result();
		IMCommunity.getNewUserTopicList(10, "alice", r);
		r.await();
		assertEquals("a1", ((CMTopicInfo) r.list.get(0)).getTopicContent());
		assertEquals(1, r.list.size());

		r = new Result();
		// The test expects b2 first among hot topics, and c1 first among top topics with two
		// items.
		CommunityActions.getHotDynamicTopics(2, r);
		r.await();
		assertEquals("b2", ((CMTopicInfo) r.list.get(0)).getTopicContent());
		r = new Result();
		CommunityActions.getTopDynamicTopics(2, r);
		r.await();
		assertEquals("c1", ((CMTopicInfo) r.list.get(0)).getTopicContent());
		assertEquals(2, r.list.size());
	}

	@Test
	public void topicInfoCommentListsAndLikeListsCarryThePosters() throws Exception {
		signIn("alice", true);
		Result nick = new Result();
		// alice sets the nickname "Alice", which the comment and dislike lists are later checked
		// to carry.
		NicknameManager.updateNickname("Alice", 20, nick);
		nick.await();
		signIn("bob", true);
		long t1 = topic("one");
		long t2 = topic("two");
		signIn("alice", false);
		for (String text : new String[] {"c1", "c2", "c3"}) {
			Result c = new Result();
			IMCommunity.createComment(t1, text, c);
			c.await();
		}
		Result r = new Result();
		IMCommunity.likeTopic(t1, r);
		r.await();
		r = new Result();
		IMCommunity.dislikeTopic(t1, r);
		r.await();
		signIn("bob", false);
		r = new Result();
		IMCommunity.likeTopic(t1, r);
		r.await();

		CMTopicInfo info = topicInfo(t1);
		assertEquals("bob", info.getTopicCreator().getCustomUserID());
		assertEquals(3, info.getCommentNums());
		assertEquals(2, info.getPraiseNums());
		r = new Result();
		IMCommunity.getTopicInfo(Arrays.asList(t1, t2), (IMCommunity.OnGetTopicInfoListListener) r);
		r.await();
		assertEquals(2, r.list.size());

		r = new Result();
		// Pages of 2, newest first: c3 and c2, then a second call that continues with c1 as the
		// last page.
		IMCommunity.getNextCommentList(2, t1, r);
		r.await();
		assertEquals("c3", ((CMCommInfo) r.list.get(0)).getCommContent());
		assertEquals("Alice", ((CMCommInfo) r.list.get(0)).getCommCreator().getNickname());
		assertFalse(r.isLast);
		r = new Result();
		IMCommunity.getNextCommentList(2, t1, r);
		r.await();
		assertEquals("c1", ((CMCommInfo) r.list.get(0)).getCommContent());
		assertTrue(r.isLast);
		r = new Result();
		IMCommunity.getBatchCommentList(10, Arrays.asList(t1, t2), r);
		r.await();
		assertEquals(3, ((CMTopicCommInfo) r.list.get(0)).getComminfoList().size());
		assertEquals("alice,alice,alice", cids(((CMTopicCommInfo) r.list.get(0)).getComminfoList()));

		r = new Result();
		// Likes are listed newest first, so bob's like after alice's gives "bob,alice".
		IMCommunity.getNextLikeUserList(10, t1, r);
		r.await();
		assertEquals("bob,alice", cids(r.list));
		r = new Result();
		IMCommunity.getNextDisLikeUserList(10, t1, r);
		r.await();
		assertEquals("alice", cids(r.list));
		r = new Result();
		IMCommunity.getBatchLikeUserList(10, Arrays.asList(t1, t2), r);
		r.await();
		assertEquals("bob,alice", cids(((CMTopicOptInfo) r.list.get(0)).getUserInfoList()));
		r = new Result();
		IMCommunity.getBatchDisLikeUserList(10, Arrays.asList(t1, t2), r);
		r.await();
		assertEquals("Alice", ((CMTopicOptInfo) r.list.get(0)).getUserInfoList().get(0).getNickname());
	}

	@Test
	public void downloadATopicPicture() throws Exception {
		signIn("bob", true);
		Result created = new Result();
		IMCommunity.createTopic("pic", "with a picture", bitmaps(1), created);
		String url = topicInfo(created.id()).getTopicImages()[0];
		Result r = new Result();
		IMCommunity.downloadImage(url, r);
		r.await();
		assertNotNull(r.result);
		assertEquals(8, ((Bitmap) r.result).getWidth());
	}

	@Test
	public void lastTimesWithoutADataDirectoryAreNotKept() {
		// With a null context, the saved comment time for 7 is not kept and reads 0. finally
		// restores the context for later tests.
		AppContext.setContext(null);
		try {
			LastTimeStore.saveCommentLastTime(7, 9);
			assertEquals(0, LastTimeStore.getCommentLastTime(7));
		} finally {
			AppContext.setContext(RuntimeEnvironment.getApplication());
		}
	}
}
