/*
 * Tests the photo upload screen under Robolectric. Each test opens the screen with a "flag" extra
 * and an optional image URI. It then clicks an image and picks the camera or gallery entry in the
 * dialog that appears, and delivers a faked activity result. Finally it presses submit and checks
 * the Base64 JPEG extras returned with result code 256. Test images are real PNG files written
 * into the app's files directory, so the screen reads actual bitmap data from file URIs.
 */
package com.obretor.kaijiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The caller's image is shown; camera and gallery results go through CropHelper and come
 * back as Base64 JPEG with result code 256.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoPublishPhotoTest {

	/**
	 * Writes a 1200x900 RGB PNG (all pixels zero, so black) under the given name in the app files
	 * directory. A later call with the same name overwrites it.
	 */
	private static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * The "flag" extra selects the mode: 0 shows one image, 273 also shows the reverse-side image.
	 * A null url leaves the front side empty. setup() runs the activity through create, start and
	 * resume before it is returned.
	 */
	private static PersonInfoPublishPhoto open(int flag, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoPublishPhoto.class)
				.putExtra("title", "上传封面").putExtra("flag", flag).putExtra("item_cover_img", url);
		return Robolectric.buildActivity(PersonInfoPublishPhoto.class, intent).setup().get();
	}

	/** Taps an image, then a choice of the dialog; returns the intent started for a result. */
	private static ShadowActivity.IntentForResult choose(Activity a, int image, int choice) {
		// Clicking the image must open a dialog; the choice click must then close it. Both are
		// asserted, so a choice that leaves the dialog open fails here rather than later.
		a.findViewById(image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(choice).performClick();
		assertFalse(dialog.isShowing());
		// Pops the next startActivityForResult call recorded by the shadow, so each call to choose
		// consumes exactly one started intent.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * Checks only the first two bytes, FF D8, the JPEG start-of-image marker. The & 0xff turns the
	 * signed byte (-1 for FF) back into 255 so it compares equal to 0xff.
	 */
	private static void assertJpeg(String base64) {
		byte[] jpeg = Base64.getDecoder().decode(base64);
		assertEquals(0xff, jpeg[0] & 0xff);
		assertEquals(0xd8, jpeg[1] & 0xff);
	}

	@Test
	public void showsTheCallersImageAndReturnsTheGalleryPick() throws Exception {
		File cover = png("cover.png");
		PersonInfoPublishPhoto a = open(0, Uri.fromFile(cover).toString());
		assertEquals("上传封面", ((TextView) a.findViewById(R.id.id_tv_person_photo_title)).getText().toString());
		ImageView image = (ImageView) a.findViewById(R.id.id_img_persion_photo_image);
		// The caller's image is loaded off the main thread, so this loop idles the main looper
		// every 20 ms for up to 10 s until a BitmapDrawable appears.
		long deadline = System.currentTimeMillis() + 10000;
		while (!(image.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// With flag 0 the reverse-side image is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.id_img_persion_photo_image_reverse).getVisibility());

		// perphoto2TextView02 is the gallery entry: it starts ACTION_GET_CONTENT with request code
		// 127.
		ShadowActivity.IntentForResult pick = choose(a, R.id.id_img_persion_photo_image, R.id.perphoto2TextView02);
		assertEquals(127, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked file's URI comes back as the result data, as a gallery would return it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("pick.png"))));

		a.findViewById(R.id.id_tv_person_photo_submit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(256, shadowOf(a).getResultCode());
		assertJpeg(shadowOf(a).getResultIntent().getStringExtra("item_cover_img"));
	}

	@Test
	public void idCardModeNeedsBothSides() throws Exception {
		// Flag 273 with no url: the reverse side is visible and the front starts empty.
		PersonInfoPublishPhoto a = open(273, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_img_persion_photo_image_reverse).getVisibility());

		// The reverse side from the camera, which writes to the Uri it was given.
		ShadowActivity.IntentForResult shot = choose(a, R.id.id_img_persion_photo_image_reverse,
				R.id.perphoto2TextView01);
		assertEquals(128, shot.requestCode);
		// The camera intent carries the output URI in EXTRA_OUTPUT. The test copies a PNG to that
		// path itself before reporting RESULT_OK with no data, just as a camera that wrote the
		// file would.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(png("shot.png").toPath(), new File(out.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);

		a.findViewById(R.id.id_tv_person_photo_submit).performClick();
		// With only the reverse side set, submit shows the toast and the activity stays open.
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// A cancelled pick keeps the front side empty.
		ShadowActivity.IntentForResult pick = choose(a, R.id.id_img_persion_photo_image, R.id.perphoto2TextView02);
		// RESULT_CANCELED with null data must leave the front side unset.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// Clears the earlier identical toast, so the next assertion proves submit toasted again.
		ShadowToast.reset();
		a.findViewById(R.id.id_tv_person_photo_submit).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

		// A second gallery pick, this time successful, fills the front side.
		pick = choose(a, R.id.id_img_persion_photo_image, R.id.perphoto2TextView02);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("front.png"))));
		a.findViewById(R.id.id_tv_person_photo_submit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(256, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertJpeg(result.getStringExtra("item_cover_img"));
		// In this mode the result carries both sides: the front under "item_cover_img" and the
		// reverse under "idcradreverse".
		assertJpeg(result.getStringExtra("idcradreverse"));
		assertNotNull(((ImageView) a.findViewById(R.id.id_img_persion_photo_image_reverse)).getDrawable());
	}
}
