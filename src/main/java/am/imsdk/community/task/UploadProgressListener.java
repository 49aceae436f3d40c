/*
 * Upload progress callback whose constructor and onProgress both have empty bodies, so progress
 * never reaches the topic task.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;

final class UploadProgressListener implements BaseAction.ProgressListener {
    private UploadImageTask task;

    UploadProgressListener(UploadImageTask task) {
    }


    @Override
    public final void onProgress(double value) {
    }
    
}
