/*
 * Passes a download task's progress value straight to the file-download listener, unscaled, and
 * skips the call when no listener was given.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.file.IMSDKFile;

final class DownloadProgressCallback implements BaseAction.ProgressListener {

    private final IMSDKFile.onDownloadFileListener listener;

    DownloadProgressCallback(IMSDKFile.onDownloadFileListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(double progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
