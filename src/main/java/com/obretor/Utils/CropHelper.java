/*
 * Callers start the camera with buildCaptureIntent under REQUEST_CAMERA, or the picker with
 * buildCropFromGalleryIntent under REQUEST_CROP, then pass the activity result to handleResult
 * together with a CropHandler. handleResult picks the source picture, rewrites it through
 * scaleInto as a JPEG in temUri's file, and reports a cancel, a failure or the cropped Uri to the
 * handler.
 */
package com.obretor.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the camera and gallery intents and turns their results into one JPEG at the crop params'
 * temUri, scaled down so that its Base64 fits in a result Intent.
 */
public class CropHelper {
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	/**
	 * This is both the gallery crop's outputX and outputY and the size that scaleInto shrinks
	 * toward.
	 */
	public static final int OUTPUT_SIZE = 640;

	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, uri);
	}

	public static Intent buildCropFromGalleryIntent(CropParams params) {
		return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
				.putExtra("crop", "true").putExtra("aspectX", 1)
				.putExtra("aspectY", 1).putExtra("outputX", OUTPUT_SIZE)
				.putExtra("outputY", OUTPUT_SIZE).putExtra("scale", true)
				.putExtra("return-data", false)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.temUri)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	public static void handleResult(CropHandler handler, int requestCode,
			int resultCode, Intent data) {
		// A cancel is checked first; any code other than OK counts as a failure.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onCropFailed("result code " + resultCode);
			return;
		}
		Uri out = handler.getCropParams().temUri;
		// The camera writes to temUri; a picker that ignores the crop extras hands its picture
		// back as the result's data.
		Uri src = out;
		if (requestCode == REQUEST_CROP && data != null && data.getData() != null) {
			src = data.getData();
		}
		try {
			// temUri comes from Uri.fromFile, so getPath is a file path. For the camera, source
			// and destination are the same file, which works because the picture is fully decoded
			// before the file is opened for writing.
			scaleInto(handler.getContext().getContentResolver(), src,
					new File(out.getPath()));
		} catch (IOException e) {
			handler.onCropFailed(e.getMessage());
			return;
		}
		handler.onPhotoCropped(out);
	}

	private static void scaleInto(ContentResolver cr, Uri src, File dst)
			throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		opts.inJustDecodeBounds = true;
		InputStream in = cr.openInputStream(src);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		int sample = 1;
		// Doubles the sample while halving once more still leaves the longest side at 640 or more.
		// For 3000 px: 1500 gives 2, 750 gives 4, 375 stops, so it decodes at about 750 px.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= OUTPUT_SIZE) {
			sample *= 2;
		}
		// New options turn off inJustDecodeBounds; the stream is opened again because the first
		// pass used it up.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = cr.openInputStream(src);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		// decodeStream gives null for data that is not an image, and this becomes onCropFailed
		// with the message.
		if (bm == null) {
			throw new IOException("not an image: " + src);
		}
		OutputStream os = new FileOutputStream(dst);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} finally {
			os.close();
		}
	}
}
