/*
 * Reports an upload failure to the listener with code 1001 and a fixed message, and logs the
 * task's own error reason.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.t.DTLog;

import imsdk.data.file.IMSDKFile;

final class UploadFileFailureCallback implements BaseAction.FailedListener {

    private final IMSDKFile.onUploadFileListener listener;

    UploadFileFailureCallback(IMSDKFile.onUploadFileListener listener) {
        this.listener = listener;
    }

    // 上传文件 监听器
    @Override
    public final void onActionFailed(String errorReason) {

        if (listener != null) {
            // The listener never sees errorReason; it appears only in the log.
            listener.onFailure(1001, "upload file error!");
        }

        DTLog.e("upload file error! error=" + errorReason);
    }
}
