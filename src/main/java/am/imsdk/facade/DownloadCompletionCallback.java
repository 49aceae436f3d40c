package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;

import imsdk.data.file.IMSDKFile;

/**
 * On success hands the listener the bytes taken from the download task when the task finishes.
 */
final class DownloadCompletionCallback implements BaseAction.DoneEndListener {

    private final IMSDKFile.onDownloadFileListener listener;
    private final DownloadTask downloadTask;

    DownloadCompletionCallback(IMSDKFile.onDownloadFileListener listener, DownloadTask downloadTask) {
        this.listener = listener;
        this.downloadTask = downloadTask;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onSuccess(downloadTask.responseBody);
        }
    }
}
