/*
 * Forwards upload progress to the upload listener unchanged, unlike the main-photo progress
 * callback, which divides by 100, and skips a null listener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.file.IMSDKFile;

final class UploadProgressCallback implements BaseAction.ProgressListener {

    private final IMSDKFile.onUploadFileListener listener;

    UploadProgressCallback(IMSDKFile.onUploadFileListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(double progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
