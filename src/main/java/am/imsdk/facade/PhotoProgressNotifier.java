/*
 * Forwards photo-fetch progress to an optional listener as a fraction, and on every report posts
 * "MainPhotoUpdated" for the user so observers can refresh.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class PhotoProgressNotifier implements BaseAction.ProgressListener {
    private final IMSDKMainPhoto.OnBitmapRequestProgressListener progressListener;
    private final String customUserID;

    PhotoProgressNotifier(IMSDKMainPhoto.OnBitmapRequestProgressListener listener, String userID) {
        progressListener = listener;
        customUserID = userID;
    }

    @Override
    public final void onProgress(double progress) {
        if (progressListener != null) {
            // The task reports a percentage; the caller gets a fraction, so 25.0 arrives as 0.25.
            progressListener.onProgress(progress / 100.0D);
        }
        // Posted once per progress report, even when no listener is set.
        DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated", customUserID);
    }
}
