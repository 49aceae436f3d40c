/*
 * Drives IMChatView inside Robolectric against a running ImServer, with wire peers standing in for
 * the other side of each chat. Each test signs up alice, opens a chat view to bob or carol, and
 * acts only through the view's widgets. It then checks two things: what the peer's connection
 * receives through nextPush, and what the list rows bind. Bob is created before alice sends, so
 * the server already knows his account. Carol is created only after a send to her has failed, so
 * the failure and the resend path both run.
 */
package imsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.imsdk.community.parse.EmoticonGifLoader;
import am.imsdk.community.parse.GifStorage;
import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import imsdk.emoticon.EmoticonPager;
import imsdk.emoticon.EmoticonSpanner;
import imsdk.ui.chat.BaseChatView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IMChatViewTest extends ChatViewTestBase {

	/**
	 * Command codes that nextPush matches on: the push a peer gets for a user message, and the ack
	 * the peer sends back for it, carrying the push's msgid.
	 */
	private static final int PUSH_USER_MSG = 35101;
	private static final int ACK_USER_MSG = 30201;

	@Test
	public void sendsShowsReceivesAndResendsAFailedText() throws Exception {
		Peer bob = peer("bob" + suffix);
		signUp("alice" + suffix);
		IMChatView view = show(new IMChatView(activity, "bob" + suffix));

		// typeAndSend sleeps a second first, so this send is never refused by the send rate limit.
		typeAndSend(view, "hello bob");
		assertEquals("", ((EditText) view.findViewById(id("im_chatview_edit"))).getText().toString());
		// nextPush blocks for up to 10 s while idling the main looper; without that idling the
		// SDK's send would never leave the test thread.
		assertEquals("hello bob", bob.nextPush(PUSH_USER_MSG, ACK_USER_MSG).getString("msgcontent"));
		// The list updates asynchronously after the server's reply, so the row count is polled
		// rather than read once.
		waitFor(() -> list(view).getAdapter().getCount() == 1);
		assertEquals("hello bob", ((TextView) row(view, 0).findViewById(id("chatting_right_content"))).getText().toString());

		// Bob sends on his own connection, addressed to alice's numeric UID rather than her custom
		// ID; needpush makes the server push it to alice's SDK.
		bob.request(30101, new JSONObject().put("touid", IMPrivateMyself.getInstance().getUID())
				.put("msgtype", UserMsgType.Normal.getValue()).put("msgcontent", "hi alice").put("needpush", true));
		waitFor(() -> list(view).getAdapter().getCount() == 2);
		View received = row(view, 1);
		// A received row shows its left-side views and a sent row its right-side views, so the
		// side is what tells the two apart.
		assertEquals(View.VISIBLE, received.findViewById(id("chatting_left_row")).getVisibility());
		assertEquals("hi alice", ((TextView) received.findViewById(id("chatting_left_content"))).getText().toString());

		// a text to someone who has no account yet fails and shows resend; once carol signs up,
		// resend sends it again
		IMChatView toCarol = show(new IMChatView(activity, "carol" + suffix));
		// Carol has no account yet, so this send fails and the row shows its status icon, which
		// doubles as the resend button.
		typeAndSend(toCarol, "are you there");
		waitFor(() -> list(toCarol).getAdapter().getCount() == 1
				&& row(toCarol, 0).findViewById(id("chatting_right_status")).getVisibility() == View.VISIBLE);
		Peer carol = peer("carol" + suffix);
		// Keeps a second between sends, as typeAndSend does, because clicking resend counts as a
		// send.
		Thread.sleep(1000);
		row(toCarol, 0).findViewById(id("chatting_right_status")).performClick();
		assertEquals("are you there", carol.nextPush(PUSH_USER_MSG, ACK_USER_MSG).getString("msgcontent"));
		// After the resend the list still holds one row: the failed message is sent again in
		// place, not added as a new entry.
		waitFor(() -> list(toCarol).getAdapter().getCount() == 1
				&& row(toCarol, 0).findViewById(id("chatting_right_status")).getVisibility() != View.VISIBLE);
	}

	@Test
	public void sendsAPictureWithItsProgressAndShowsItFullScreen() throws Exception {
		Peer bob = peer("bob" + suffix);
		signUp("alice" + suffix);
		IMChatView view = show(new IMChatView(activity, "bob" + suffix));

		// A 40×30 red bitmap is saved as a PNG in the cache dir and handed back through
		// onActivityResult, the way a gallery pick would return it.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		view.onActivityResult(BaseChatView.REQUEST_PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		waitFor(() -> list(view).getAdapter().getCount() == 1);
		View sending = row(view, 0);
		assertEquals(View.VISIBLE, sending.findViewById(id("chatting_right_image_area")).getVisibility());
		// The progress indicator stays visible while the picture uploads, and it hides once the
		// push has reached bob.
		assertEquals(View.VISIBLE, sending.findViewById(id("chatting_right_image_progress")).getVisibility());
		assertEquals(UserMsgType.Photo.getValue(), bob.nextPush(PUSH_USER_MSG, ACK_USER_MSG).getInt("msgtype"));
		waitFor(() -> row(view, 0).findViewById(id("chatting_right_image_progress")).getVisibility() != View.VISIBLE);

		// Tapping the thumbnail opens a full-screen PopupWindow showing the image; its back button
		// dismisses it.
		row(view, 0).findViewById(id("chatting_right_image")).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(((ImageView) popup.getContentView().findViewById(id("imimg_image"))).getDrawable());
		popup.getContentView().findViewById(id("imimg_back")).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void holdToTalkSendsAVoiceMessageThatPlaysWithItsAnimation() throws Exception {
		Peer bob = peer("bob" + suffix);
		signUp("alice" + suffix);
		IMChatView view = show(new IMChatView(activity, "bob" + suffix));
		talk(view);

		assertEquals(UserMsgType.Audio.getValue(), bob.nextPush(PUSH_USER_MSG, ACK_USER_MSG).getInt("msgtype"));
		waitFor(() -> list(view).getAdapter().getCount() == 1);
		View voiceRow = row(view, 0);
		// Only the label's closing double quote is checked, because the rest of the label varies.
		assertTrue(((TextView) voiceRow.findViewById(id("chatting_right_content"))).getText().toString().endsWith("\""));
		IMUserMsg voice = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory("bob" + suffix).getUserMsg(0);
		// ShadowMediaPlayer only prepares data sources it has been told about, so the stored audio
		// file is registered with a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(IMAudiosMgr.getInstance().getAudio(voice.getFileID())
				.getLocalFullPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The AnimationDrawable is taken before the click. The first tap starts both playback and
		// the animation, and a second tap stops both.
		AnimationDrawable animation = (AnimationDrawable) voiceRow.findViewById(id("chatting_item_right_audio")).getBackground();
		voiceRow.findViewById(id("right_content_p")).performClick();
		assertTrue(animation.isRunning());
		assertTrue(IMAudioPlayer.getInstance().isPlaying());
		voiceRow.findViewById(id("right_content_p")).performClick();
		assertFalse(animation.isRunning());
		assertFalse(IMAudioPlayer.getInstance().isPlaying());

		// a voice message to someone without an account fails; voice is not resent, and resend keeps it
		IMChatView toCarol = show(new IMChatView(activity, "carol" + suffix));
		talk(toCarol);
		waitFor(() -> list(toCarol).getAdapter().getCount() == 1
				&& row(toCarol, 0).findViewById(id("chatting_right_status")).getVisibility() == View.VISIBLE);
		row(toCarol, 0).findViewById(id("chatting_right_status")).performClick();
		// Clicking the status icon of a failed voice row leaves the list at one row.
		assertEquals(1, list(toCarol).getAdapter().getCount());
	}

	/**
	 * Switches the input bar to voice mode, then holds the talk button: press, write the recording
	 * file, wait 1.2 s, release. Pressing shows the recording popup, and releasing hides it and
	 * sends the file.
	 */
	private void talk(IMChatView view) throws Exception {
		view.findViewById(id("im_chatview_mode_btn")).performClick();
		View talk = view.findViewById(id("im_chatview_voice_btn"));
		assertEquals(View.VISIBLE, talk.getVisibility());
		long down = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// the microphone is the host's: the recording is what the test writes where it goes
		FileOutputStream recording = new FileOutputStream(new File(activity.getCacheDir(), "im_record.amr"));
		// The bytes begin with the AMR file header, followed by arbitrary content.
		recording.write("#!AMR\n recorded voice".getBytes("UTF-8"));
		recording.close();
		Thread.sleep(1200);
		// The up event reuses the down event's downTime, so the two form one gesture.
		talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void emoticonPanelPagesFacesIntoTheTextAndTheSentRow() throws Exception {
		Peer bob = peer("bob" + suffix);
		// Waits for the emoticon bundle to download before the panel is opened, since the panel is
		// built from those files.
		signUpWithFaces();
		IMChatView view = show(new IMChatView(activity, "bob" + suffix));
		EditText edit = (EditText) view.findViewById(id("im_chatview_edit"));

		view.findViewById(id("im_chatview_emoji_btn")).performClick();
		idle();
		ViewPager pager = (ViewPager) view.findViewById(id("im_chatview_emoji_pager"));
		LinearLayout dots = (LinearLayout) view.findViewById(id("im_chatview_emoji_dots"));
		// 60 faces, 20 a page with a delete key each
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Moving to page 2 should move the dot marker, so the third dot's drawable must come from
		// im_dot_select.
		pager.setCurrentItem(2);
		idle();
		int selected = activity.getResources().getIdentifier("im_dot_select", "drawable", activity.getPackageName());
		assertEquals(selected, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(0);
		idle();

		// emo_1, the first face, inserts its text code "{/fac:f00.gif}". It also covers the code
		// with one ImageSpan and leaves the caret at the end of the text.
		pager.findViewById(id("emo_1")).performClick();
		idle();
		assertEquals("{/fac:f00.gif}", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		assertEquals(edit.length(), edit.getSelectionStart());
		// emo_21 is the page's delete key. It removes the whole 14-character code at once, not
		// just its last character, so the text ends up empty.
		pager.findViewById(id("emo_21")).performClick();
		idle();
		assertEquals("", edit.getText().toString());

		// emo_2 inserts f01.gif. The sleep keeps the send outside the rate limit.
		pager.findViewById(id("emo_2")).performClick();
		idle();
		Thread.sleep(1000);
		view.findViewById(id("im_chatview_send_btn")).performClick();
		// The peer receives the raw code text, while the sent row shows it as an image span.
		assertEquals("{/fac:f01.gif}", bob.nextPush(PUSH_USER_MSG, ACK_USER_MSG).getString("msgcontent"));
		waitFor(() -> list(view).getAdapter().getCount() == 1);
		CharSequence shown = ((TextView) row(view, 0).findViewById(id("chatting_right_content"))).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		// a code in the middle of the text keeps the caret where it is
		edit.setText("a{/fac:f00.gif}b");
		edit.setSelection(1);
		// The spanner is run again over text that has the code in its middle.
		new EmoticonSpanner(9).setEmoticonText(edit, edit.getText().toString());
		assertEquals(1, edit.getSelectionStart());
	}

	@Test
	public void emoticonPanelTakesAShortLastPageAndABrokenFaceList() throws Exception {
		signUpWithFaces();
		File dir = new File(GifStorage.getGifDir());
		File faceXml = new File(dir, "face.xml");
		String faces = new String(Files.readAllBytes(faceXml.toPath()), "UTF-8");
		try {
			// a bundle of 30 faces makes 31 codes: the second page holds 10
			for (int i = 30; i < 60; i++) {
				// Faces 30 to 59 are moved into the cache dir, and their Face entries are removed
				// from face.xml. The regex matches two-digit ids from 30 to 59.
				new File(dir, "f" + i + ".gif").renameTo(new File(activity.getCacheDir(), "f" + i + ".gif"));
			}
			Files.write(faceXml.toPath(), faces.replaceAll("<Face id=\"[3-5]\\d\"[^>]*/>", "").getBytes("UTF-8"));
			// The face maps are static and outlive a single view, so they must be cleared for the
			// panel to reread the changed face.xml.
			forgetFaces();
			IMChatView view = show(new IMChatView(activity, "bob" + suffix));
			view.findViewById(id("im_chatview_emoji_btn")).performClick();
			idle();
			// The pager holds two page views for this shortened bundle.
			assertEquals(2, ((ViewPager) view.findViewById(id("im_chatview_emoji_pager"))).getChildCount());
			// a face.xml that does not parse leaves the panel empty
			Files.write(faceXml.toPath(), "not xml".getBytes("UTF-8"));
			forgetFaces();
			view = show(new IMChatView(activity, "bob" + suffix));
			view.findViewById(id("im_chatview_emoji_btn")).performClick();
			idle();
			// When face.xml fails to parse, the pager gets no adapter at all.
			assertNull(((ViewPager) view.findViewById(id("im_chatview_emoji_pager"))).getAdapter());
		} finally {
			// Moves the faces back and restores face.xml, so later tests see the full bundle.
			for (int i = 30; i < 60; i++) {
				new File(activity.getCacheDir(), "f" + i + ".gif").renameTo(new File(dir, "f" + i + ".gif"));
			}
			Files.write(faceXml.toPath(), faces.getBytes("UTF-8"));
			forgetFaces();
		}
	}

	/** Signs up; the login fetches the emoticon bundle (60 faces, face.xml, the delete key). */
	private void signUpWithFaces() throws Exception {
		signUp("alice" + suffix);
		waitFor(() -> {
			// list() returns null while the directory does not exist yet, so that case keeps the
			// wait going.
			String[] names = new File(GifStorage.getGifDir()).list();
			return names != null && names.length >= 62;
		});
	}

	/** The face maps as a new process has them: none read yet. */
	private static void forgetFaces() throws Exception {
		// Sets each of the four static face maps to null by reflection, then empties the bitmap
		// cache. The next panel then reads face.xml and the gif files from disk again.
		for (Object[] f : new Object[][] { { EmoticonGifLoader.class, "faceCodeToName" },
				{ EmoticonGifLoader.class, "faceIndexMap" }, { EmoticonPager.class, "codeToFile" },
				{ EmoticonPager.class, "indexToCode" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		EmoticonGifLoader.bitmapCache.clear();
	}

	@Test
	public void avatarClickGivesTheSendersIdAndTheTitleBarHides() throws Exception {
		Peer bob = peer("bob" + suffix);
		signUp("alice" + suffix);
		IMChatView view = show(new IMChatView(activity, "bob" + suffix));
		// A one-element array holds the result, because the anonymous listener can only capture
		// effectively final locals.
		final String[] clicked = new String[1];
		view.setOnHeadPhotoClickListener(new IMChatView.OnHeadPhotoClickListener() {
			@Override
			public void onClick(View v, String customUserID) {
				clicked[0] = customUserID;
			}
		});
		bob.request(30101, new JSONObject().put("touid", IMPrivateMyself.getInstance().getUID())
				.put("msgtype", UserMsgType.Normal.getValue()).put("msgcontent", "hi").put("needpush", true));
		waitFor(() -> list(view).getAdapter().getCount() == 1);

		// Tapping the avatar on a received row passes the sender's custom user ID to the listener,
		// not his numeric UID.
		row(view, 0).findViewById(id("chatting_left_avatar")).performClick();
		assertEquals("bob" + suffix, clicked[0]);

		// The title bar shows the peer's custom ID. setTitleBarVisible(false) hides it with GONE,
		// so it takes up no space.
		TextView title = (TextView) view.findViewById(id("imbase_titlebar_title"));
		assertEquals("bob" + suffix, title.getText().toString());
		view.setTitleBarVisible(false);
		assertEquals(View.GONE, view.findViewById(id("imbase_titlebar")).getVisibility());
	}
}
