package com.obretor.Utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CacheUtils {

	/** The app's cache directory: the external one when it can be written, else the internal one. */
	public static File getCacheDirectory(Context context) {
		// The choice of directory is made by Universal Image Loader's StorageUtils.
		return StorageUtils.getCacheDirectory(context);
	}
}
