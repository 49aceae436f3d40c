/*
 * When the task completes, hands the MainPhotoFetchTask's bitmap and raw buffer to the listener;
 * both fields are read at that moment, so it must hold the task that actually ran.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.callback.MainPhotoFetchTask;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class PhotoSuccessNotifier implements BaseAction.DoneEndListener {
    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;
    private final MainPhotoFetchTask result;

    PhotoSuccessNotifier(IMSDKMainPhoto.OnBitmapRequestProgressListener progressListener, MainPhotoFetchTask result) {
        listener = progressListener;
        this.result = result;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onSuccess(result.bitmap, result.buffer);
        }
    }
}
