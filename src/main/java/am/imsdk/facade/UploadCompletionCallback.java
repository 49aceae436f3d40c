/*
 * Reads the task's new file ID only when the task signals done and passes it to the upload
 * listener as the success result, skipping a null listener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;

import imsdk.data.file.IMSDKFile;

final class UploadCompletionCallback implements BaseAction.DoneEndListener {

    private final IMSDKFile.onUploadFileListener listener;
    private final FileUploadTask uploadTask;

    UploadCompletionCallback(IMSDKFile.onUploadFileListener listener, FileUploadTask uploadTask) {
        this.listener = listener;
        this.uploadTask = uploadTask;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onSuccess(uploadTask.newFileID);
        }
    }
}
