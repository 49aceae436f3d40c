/*
 * Forwards the failure text of requestMainPhoto's fetch task to the bitmap request listener, and
 * does nothing when the listener is null.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoRequestFailureCallback implements BaseAction.FailedListener {

    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;

    MainPhotoRequestFailureCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String errorReason) {
        if (listener != null) {
            listener.onFailure(errorReason);
        }
    }

}
