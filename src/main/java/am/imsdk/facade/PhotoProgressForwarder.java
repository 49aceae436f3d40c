/*
 * Passes each task progress value unchanged to a download-image listener; unlike
 * PhotoProgressNotifier, it neither scales the value nor posts notifications.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class PhotoProgressForwarder implements BaseAction.ProgressListener {
    private final IMSDKMainPhoto.onDownloadImageListener listener;

    PhotoProgressForwarder(IMSDKMainPhoto.onDownloadImageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(double progress) {
        listener.onProgress(progress);
    }
}
