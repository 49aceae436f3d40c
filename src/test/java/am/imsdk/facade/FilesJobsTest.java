/*
 * Runs the SDK's file paths end to end against a local ImServer that each test starts on the ports
 * named in the app properties. Every call's callbacks land in an Outcome, and waitFor polls it
 * while idling the Robolectric main looper so that callbacks posted there can run. A cross-account
 * test registers both users, sends as the second one, removes the local copy, and then signs in as
 * the first so that the pushed message forces a download. tearDown logs out, clears the receive
 * listeners and stops the server, so nothing carries into the next test.
 */
package am.imsdk.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.boot.Bootstrap;
import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.community.parse.EmoticonGifLoader;
import am.imsdk.community.parse.GifStorage;
import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import imsdk.data.IMMyself;
import imsdk.data.file.IMSDKFile;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imserver.ImServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The file jobs against the stand-in. Messages go from one account to a second one: the SDK signs
 * in as the sender, then as the receiver (the push waits on the server). Both accounts share this
 * process's storage, so a test deletes the sender's copy of a file to make the receiver fetch it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {
	/**
	 * A new server each test, started in setUp and stopped in tearDown.
	 */
	private ImServer server;

	@Before
	public void setUp() throws Exception {
		// The test application is set as the context first; Bootstrap.init and the property reads
		// come after it.
		AppContext.setContext(RuntimeEnvironment.getApplication());
		// the model files go in this test's data directory
		Bootstrap.init();
		Properties prop = AppContext.getProperties();
		String httpBase = prop.getProperty("http_base");
		// The HTTP port is whatever follows the last colon of http_base, so a base ending in
		// ":8080" gives 8080, while im_port is parsed as it stands.
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.start();
		// The server is already listening when the SDK is initialized with this class's own app
		// key.
		assertTrue(MyselfFacade.initialize(RuntimeEnvironment.getApplication(), "filesappkey", null));
	}

	@After
	public void tearDown() {
		MyselfFacade.logout();
		// These listeners are set through static facade calls, so they outlive the test instance
		// and must be cleared here or they would hear the next test's messages.
		MyselfFacade.setReceiveBitmapListener(null);
		MyselfFacade.setReceiveTextListener(null);
		server.stop();
	}

	/**
	 * Polls every 10 ms for at most 15 s, idling the main looper on each round. The final assert
	 * turns a timeout into a test failure instead of a hang.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** What reaches the listeners of one call. */
	private static final class Outcome implements IMMyself.OnActionListener, IMMyself.OnActionProgressListener,
			IMMyself.OnActionDownloadProgressListener, IMSDKFile.onUploadFileListener,
			IMSDKFile.onDownloadFileListener {
		/**
		 * Every onProgress value is kept in arrival order; the tests read it only after await.
		 */
		final List<Double> progress = new ArrayList<>();
		/**
		 * The volatile fields let the polling thread see values that a callback set on another
		 * thread.
		 */
		volatile boolean ok;
		volatile Object result;
		volatile String failure;
		/**
		 * Only the two-argument onFailure sets this, so it stays 0 when the one-argument form
		 * reports.
		 */
		int failureCode;

		public void onSuccess() {
			ok = true;
		}

		public void onSuccess(Object r) {
			result = r;
			ok = true;
		}

		/**
		 * Upload reports a file ID and download reports bytes. Both go through the Object
		 * overload, so result holds whichever arrived and ok is set either way.
		 */
		public void onSuccess(String fileID) {
			onSuccess((Object) fileID);
		}

		public void onSuccess(byte[] bytes) {
			onSuccess((Object) bytes);
		}

		public void onFailure(String error) {
			failure = error;
		}

		public void onFailure(int code, String error) {
			failureCode = code;
			failure = error;
		}

		public void onProgress(double p) {
			progress.add(p);
		}

		/**
		 * Returns on either success or failure, then fails the test if a failure message came.
		 */
		void await() throws InterruptedException {
			waitFor(() -> ok || failure != null);
			assertNull(failure);
		}
	}

	/**
	 * Logging out first lets the same helper switch accounts. register=true creates the account
	 * and false logs into an existing one, and it returns only when the callback has arrived and
	 * isLogined holds.
	 */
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
		waitFor(MyselfFacade::isLogined);
	}

	/** Sends are refused within a second of the last one, which an earlier test may have made. */
	private static void waitForSendSlot() throws InterruptedException {
		// For example, if the last send was at time t, this returns at t+1000 ms or later. If
		// nothing has been sent, the gap is already large.
		waitFor(() -> System.currentTimeMillis() - MyselfFacade.getLastSendTime() >= 1000);
	}

	/** The newest message of the signed-in account's chat with customUserID. */
	private static IMUserMsg lastMsgWith(String customUserID) {
		return IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID).getUserMsg(0);
	}

	@Test
	public void fileUploadsForAnIDAndDownloadsWhole() throws Exception {
		// A 100000-byte pattern of i*31 cut to a byte (i=9 gives 279, stored as 23), so any chunk
		// out of order shows up in assertArrayEquals.
		byte[] data = new byte[100000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		Outcome up = new Outcome();
		IMSDKFile.upload(data, up);
		up.await();
		// More than two progress values means the upload went in several steps. Upload progress
		// ends at exactly 100.0, unlike sendBitmap's, which ends at 1.0.
		assertTrue(up.progress.size() > 2);
		assertEquals(100.0, up.progress.get(up.progress.size() - 1), 0);

		Outcome down = new Outcome();
		IMSDKFile.downloadFile((String) up.result, down);
		down.await();
		assertArrayEquals(data, (byte[]) down.result);
		assertTrue(down.progress.size() > 2);

		Outcome unknown = new Outcome();
		// An unknown ID fails through the two-argument onFailure, so both the code and the message
		// can be checked.
		IMSDKFile.downloadFile("nosuchfile", unknown);
		waitFor(() -> unknown.failure != null);
		assertEquals(1001, unknown.failureCode);
		assertEquals("File Not Exist", unknown.failure);
	}

	@Test
	public void bitmapReachesTheOtherAccountWithProgressAndAThumbnail() throws Exception {
		// bob is registered first so he exists as the receiver. ann, registered last, stays signed
		// in as the sender.
		signIn("filesbob", true);
		signIn("filesann", true);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		waitForSendSlot();
		Outcome sent = new Outcome();
		MyselfFacade.sendBitmap(bitmap, "filesbob", 20, sent);
		sent.await();
		// Bitmap progress is a fraction, so every value must lie in 0..1 and the last must be 1.0.
		assertEquals(1.0, sent.progress.get(sent.progress.size() - 1), 0);
		for (double p : sent.progress) {
			assertTrue(p >= 0 && p <= 1);
		}
		// The file ID is read from the sent message in ann's history with bob.
		String fileID = lastMsgWith("filesbob").getFileID();
		IMImagesMgr.getInstance().getPhoto(fileID).removeFile();

		final List<String> heard = new ArrayList<>();
		final Bitmap[] received = new Bitmap[1];
		// The listener is in place before bob signs in, so the pushed message finds it. The
		// expected order is the message notice, then at least one progress, then the bitmap last.
		MyselfFacade.setReceiveBitmapListener(new IMMyself.OnReceiveBitmapListener() {
			public void onReceiveBitmapMessage(String messageID, String from, long time) {
				heard.add("message " + from);
			}

			public void onReceiveBitmapProgress(double progress, String messageID, String from, long time) {
				heard.add("progress");
			}

			public void onReceiveBitmap(Bitmap b, String messageID, String from, long time) {
				heard.add("bitmap " + from);
				received[0] = b;
			}
		});
		signIn("filesbob", false);
		waitFor(() -> received[0] != null);
		assertEquals("message filesann", heard.get(0));
		assertEquals("progress", heard.get(1));
		assertEquals("bitmap filesann", heard.get(heard.size() - 1));
		assertEquals(40, received[0].getWidth());
		IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(fileID);
		assertTrue(photo.isLocalFileExist());
		// A 20x15 thumbnail of the 40x30 image is requested, and its width must come back as 20.
		assertEquals(20, IMImagesMgr.getInstance().getThumbnail(fileID, 20, 15).getBitmap().getWidth());
	}

	@Test
	public void voiceIsRecordedSentDownloadedAndPlayed() throws Exception {
		signIn("filesbob", true);
		signIn("filesann", true);
		// The recording file under the cache directory is written after startRecording, and
		// stopRecordingAndSend sends those bytes.
		assertTrue(MyselfFacade.startRecording("filesbob"));
		// the microphone is the host's: the recording is what this test writes where it goes
		byte[] voice = "#!AMR\n recorded voice".getBytes("UTF-8");
		try (FileOutputStream out = new FileOutputStream(new File(AppContext.getContext().getCacheDir(), "im_record.amr"))) {
			out.write(voice);
		}
		Outcome sent = new Outcome();
		// true means send the recording rather than discard it.
		MyselfFacade.stopRecordingAndSend(true, 20, sent);
		sent.await();
		IMUserMsg sentMsg = lastMsgWith("filesbob");
		assertEquals(IMUserMsg.UserMsgType.Audio, sentMsg.mUserMsgType);
		String fileID = sentMsg.getFileID();
		IMAudiosMgr.getInstance().getAudio(fileID).removeFile();

		signIn("filesbob", false);
		IMAudio audio = IMAudiosMgr.getInstance().getAudio(fileID);
		// Waits first for the audio file to be downloaded, then for the chat history with ann to
		// hold exactly one message.
		waitFor(audio::isLocalFileExist);
		waitFor(() -> IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory("filesann").getCount() == 1);
		IMUserMsg received = lastMsgWith("filesann");
		assertEquals(fileID, received.getFileID());
		byte[] stored = new byte[voice.length];
		try (FileInputStream in = new FileInputStream(audio.getLocalFullPath())) {
			assertEquals(voice.length, in.read(stored));
		}
		assertArrayEquals(voice, stored);

		// ShadowMediaPlayer needs media info registered for this path before it can play. It is
		// given a 500 ms duration and no preparation delay, so idling for 1 s reaches completion.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getLocalFullPath()),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		final boolean[] completed = new boolean[1];
		assertTrue(IMAudioPlayer.getInstance().play(received, mp -> completed[0] = true));
		assertTrue(IMAudioPlayer.getInstance().isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(completed[0]);
		assertFalse(IMAudioPlayer.getInstance().isPlaying());

		// A second play with no completion listener is cut short by stop.
		assertTrue(IMAudioPlayer.getInstance().play(received, null));
		IMAudioPlayer.getInstance().stop();
		assertFalse(IMAudioPlayer.getInstance().isPlaying());
	}

	@Test
	public void longTextTravelsAsAFileAndArrivesWhole() throws Exception {
		signIn("filesbob", true);
		signIn("filesann", true);
		char[] chars = new char[1000];
		Arrays.fill(chars, 'x');
		// The 1000 x's make the text long enough to travel as a file, and the closing non-ASCII
		// character checks that the UTF-8 encoding survives the round trip.
		String text = "long " + new String(chars) + " 完";
		waitForSendSlot();
		Outcome sent = new Outcome();
		MyselfFacade.sendText(text, "filesbob", 20, sent);
		sent.await();

		final String[] received = new String[1];
		// Registered before bob signs in so the pushed text is delivered to it.
		MyselfFacade.setReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			public void onReceiveText(String t, String from, long time) {
				received[0] = t;
			}

			public void onReceiveSystemText(String t, long time) {
			}
		});
		signIn("filesbob", false);
		waitFor(() -> received[0] != null);
		assertEquals(text, received[0]);
	}

	@Test
	public void emoticonBundleDownloadsWithProgressAndUnpacks() throws Exception {
		Outcome bundle = new Outcome();
		IMMyselfLocalChatMessageHistory.downloadExpressionFile(bundle);
		bundle.await();
		byte[] bytes = (byte[]) bundle.result;
		// The bundle's first 1402 bytes, read as UTF-8, are a JSON header whose first entry is
		// face.xml.
		assertTrue(new String(bytes, 0, 1402, "UTF-8").startsWith("[{\"face.xml\":"));
		assertEquals(100.0, bundle.progress.get(bundle.progress.size() - 1), 0);

		Context context = RuntimeEnvironment.getApplication();
		// Completion is recorded in the "gifLoaded" shared preference, which is what the wait
		// below polls.
		EmoticonGifLoader.downloadGifs(context);
		waitFor(() -> context.getSharedPreferences("gifLoaded", Context.MODE_PRIVATE).getBoolean("gifLoaded", false));
		File dir = new File(GifStorage.getGifDir());
		assertTrue(dir.listFiles().length >= 62);
		assertNotNull(EmoticonGifLoader.loadCachedBitmap("f00.gif"));
		try (FileInputStream in = new FileInputStream(new File(dir, "face.xml"))) {
			// parsing face.xml fills the face maps, where the code {/fac:f00.gif} maps to f00.gif.
			assertTrue(EmoticonGifLoader.parseFaceXml(in));
		}
		assertTrue(EmoticonGifLoader.isFaceMapsLoaded());
		assertEquals("f00.gif", EmoticonGifLoader.getFaceCodeToName().get("{/fac:f00.gif}"));
	}
	/** A body shorter than the header or than its images unpacks softly; an image that cannot be written leaves the next ones right. */
	@Test
	public void emoticonBundleUnpacksPastAShortBodyAndAnImageThatCannotBeWritten() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GifStorage.setContext(context);
		// unpackGifs is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		Method unpack = EmoticonGifLoader.class.getDeclaredMethod("unpackGifs", DownloadTask.class, Context.class);
		unpack.setAccessible(true);
		DownloadTask task = new DownloadTask();
		// A two-byte body is shorter than the header and must unpack without throwing.
		task.responseBody = "[]".getBytes("UTF-8");
		unpack.invoke(null, task, context);

		// "t4a" is written first, so "t4a/b" has no folder to go in
		String header = "[{\"t4a\":1},{\"t4a/b\":1},{\"t4c\":1}]";
		// The header is padded with spaces to 1402 characters and followed by one byte for each
		// entry: A goes to t4a, B to t4a/b (which fails), and C to t4c. Finding C in t4c shows the
		// offset still moved past the failed image.
		task.responseBody = (String.format("%-1402s", header) + "ABC").getBytes("UTF-8");
		unpack.invoke(null, task, context);
		assertEquals("C", new String(Files.readAllBytes(new File(GifStorage.getGifDir(), "t4c").toPath()), "UTF-8"));
		// a body that ends inside its last image
		task.responseBody = (String.format("%-1402s", "[{\"t4d\":5}]") + "AB").getBytes("UTF-8");
		// t4d declares 5 bytes but only 2 follow.
		unpack.invoke(null, task, context);
		// the chat views take any other file in the gif dir for an incomplete bundle
		for (String name : new String[] {"t4a", "t4c", "t4d"}) {
			// Each delete must return true, so each of these files, including the short t4d, must
			// have been created.
			assertTrue(new File(GifStorage.getGifDir(), name).delete());
		}
	}

	@Test
	public void emptyUploadAndStopWithoutRecordingFailAndADiscardedRecordingSendsNothing() throws Exception {
		Outcome empty = new Outcome();
		// The empty upload is checked without waiting, so the failure is reported before upload
		// returns.
		IMSDKFile.upload(new byte[0], empty);
		assertEquals(1001, empty.failureCode);
		assertEquals("upload file error!", empty.failure);

		Outcome notRecording = new Outcome();
		// Stopping with no recording under way also fails at once, through the one-argument
		// onFailure.
		MyselfFacade.stopRecordingAndSend(true, 20, notRecording);
		assertEquals("MsgKit Error", notRecording.failure);

		// Only ann signs in, because nothing reaches bob in this test.
		signIn("filesann", true);
		assertTrue(MyselfFacade.startRecording("filesbob"));
		try (FileOutputStream out = new FileOutputStream(new File(AppContext.getContext().getCacheDir(), "im_record.amr"))) {
			out.write(new byte[] {1, 2, 3});
		}
		Outcome discarded = new Outcome();
		// false discards the recording. After idling, neither callback has fired and the chat with
		// bob stays empty.
		MyselfFacade.stopRecordingAndSend(false, 20, discarded);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(discarded.failure);
		assertFalse(discarded.ok);
		assertEquals(0, IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory("filesbob").getCount());
		// the recorder is free again
		assertTrue(MyselfFacade.startRecording("filesbob"));
		// Discarding again with a null listener leaves the recorder idle for the next test.
		MyselfFacade.stopRecordingAndSend(false, 20, null);
	}
}
