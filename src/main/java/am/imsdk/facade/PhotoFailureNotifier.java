/*
 * Turns a task failure into onFailure on a download-image listener, always with the fixed code
 * 1001 and the task's error text.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class PhotoFailureNotifier implements BaseAction.FailedListener {
    private final IMSDKMainPhoto.onDownloadImageListener listener;

    PhotoFailureNotifier(IMSDKMainPhoto.onDownloadImageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String error) {
        listener.onFailure(1001, error);
    }
}
