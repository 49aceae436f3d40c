/*
 * Forwards a download task's failure to the file-download listener under the fixed code 1001,
 * along with the task's error text.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.file.IMSDKFile;

/**
 * 下载文件的回调接口
 * */
final class DownloadFileFailureCallback implements BaseAction.FailedListener {

    private final IMSDKFile.onDownloadFileListener listener;

    DownloadFileFailureCallback(IMSDKFile.onDownloadFileListener listener) {
        this.listener = listener;
    }

    // 下载文件 监听器
    @Override
    public final void onActionFailed(String errorReason) {
        if (listener != null) {
            // Every failure reason is reported as code 1001.
            listener.onFailure(1001, errorReason);
        }
    }
}
