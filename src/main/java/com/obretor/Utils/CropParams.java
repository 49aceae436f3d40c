package com.obretor.Utils;

import android.net.Uri;

import java.io.File;

/**
 * Where the camera and the crop write the picture.
 */
public class CropParams {
	public Uri temUri;

	public CropParams(File dir, String name) {
		// A file Uri, so handleResult can recover the path with getPath().
		temUri = Uri.fromFile(new File(dir, name));
	}
}
