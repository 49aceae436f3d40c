/*
 * On task completion, reports success to the image download listener with the user ID given at
 * construction and the bitmap read from the task at that moment, not when the callback was built.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.image.ImageDownloadTask;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class DownloadImageCallback implements BaseAction.DoneEndListener {

    private final IMSDKMainPhoto.onDownloadImageListener listener;
    private final String customUserID;
    private final ImageDownloadTask task;

    DownloadImageCallback(IMSDKMainPhoto.onDownloadImageListener listener, String customUserID, ImageDownloadTask task) {
        this.listener = listener;
        this.customUserID = customUserID;
        this.task = task;
    }

    @Override
    public final void onActionDoneEnd() {
        this.listener.onSuccess(this.customUserID, task.bitmap);
    }
}
