/*
 * Adds one finished upload's URL to the CreateTopicTask behind its UploadImageTask. For example,
 * with three images the third call sees size 3 and advances that task to step 2.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;

final class UploadDoneListener implements BaseAction.DoneEndListener {
    private UploadImageTask task;
    private final FileUploadTask request;

    UploadDoneListener(UploadImageTask task, FileUploadTask request) {
        this.task = task;
        this.request = request;
    }


    @Override
    public final void onActionDoneEnd() {
        task.task.uploadedUrls.add(request.downloadUrl);
        //上传完成了
        if (task.task.uploadedUrls.size() == task.task.imageList.size())
            task.task.nextStep();
    }
}
