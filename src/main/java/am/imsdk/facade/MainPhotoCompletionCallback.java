/*
 * Completes a timed main-photo sync: it gives the listener the task's file ID and URL, then posts
 * MainPhotoUpdated with the user ID so that MainPhotoChangeObserver alerts that user's observers.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.callback.BaseInfoSyncTask;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoCompletionCallback implements BaseAction.DoneEndListener {

    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;
    private final BaseInfoSyncTask task;
    private final String customUserID;

    MainPhotoCompletionCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener, BaseInfoSyncTask task, String customUserID) {
        this.listener = listener;
        this.task = task;
        this.customUserID = customUserID;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onSuccess(task.fileID, task.fileUrl);
        }

        // 通知关注这个用户主图的观察者
        DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated", customUserID);
    }
}
