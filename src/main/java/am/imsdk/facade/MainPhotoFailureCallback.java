/*
 * Forwards a main-photo sync task's failure text unchanged to the bitmap request listener; used by
 * requestMainPhotoWithTimeout, and does nothing when no listener was given.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoFailureCallback implements BaseAction.FailedListener {

    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;

    MainPhotoFailureCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String errorReason) {
        if (listener != null) {
            listener.onFailure(errorReason);
        }
    }
}
