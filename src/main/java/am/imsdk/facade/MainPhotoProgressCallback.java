/*
 * Rescales task progress by dividing it by 100 before passing it to the bitmap request listener;
 * for example, 50 becomes 0.5.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoProgressCallback implements BaseAction.ProgressListener {

    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;

    MainPhotoProgressCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(double progress) {
        // Without a listener, progress is dropped.
        if (this.listener != null) {
            listener.onProgress(progress / 100);
        }
    }
}
