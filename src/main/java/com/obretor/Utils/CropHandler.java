package com.obretor.Utils;

import android.app.Activity;
import android.net.Uri;

/**
 * What CropHelper.handleResult reports to: the picked or taken picture, a cancel, or a failure.
 */
public interface CropHandler {

	void onPhotoCropped(Uri uri);

	void onCropCancel();

	void onCropFailed(String message);

	/**
	 * Its temUri is where the result is written and what onPhotoCropped receives.
	 */
	CropParams getCropParams();

	Activity getContext();
}
