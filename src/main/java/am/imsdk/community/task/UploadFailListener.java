/*
 * Any single failed image upload fails the whole CreateTopicTask with one upload error message and
 * logs it.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.t.DTLog;

final class UploadFailListener implements BaseAction.FailedListener {
    private UploadImageTask task;

    UploadFailListener(UploadImageTask task) {
        this.task = task;
    }


    @Override
    public final void onActionFailed(String reason) {
        // 报错
        task.task.failWith("upload file error!");
        DTLog.e("upload file error!");
    }
    
}
