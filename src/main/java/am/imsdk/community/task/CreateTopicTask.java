/*
 * Creates a topic in a community, optionally with images. Step 1 advances at once when there are
 * no images, or starts one UploadImageTask per image. UploadDoneListener appends each download URL
 * and calls nextStep once the URL count equals imageList.size(). Step 2 sends CommuCreateTopicCmd
 * with commId, title, content and any URLs, and CreateTopicDoneListener stores the returned
 * topic_id. checkParams requires non-empty content.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.command.commu.CommuCreateTopicCmd;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class CreateTopicTask extends BaseAction {

    // 由此Task生成的参数
    // 记录上传的图片url
    List uploadedUrls;
    public long topicId;     // 创建的帖子id

    // 传入的参数
    public long commId;        // 社区id
    public String content;        // 帖子内容
    public String title;                // 标题
    /**
     * Each entry is cast to Bitmap in step 1, so a non-Bitmap entry throws ClassCastException.
     */
    public List imageList;          // 传图片的链表


    @Override
    public final void runStep(int currentStep) {
        switch (currentStep) {
            case 1:
                if (imageList == null || imageList.size() == 0) {
                    this.nextStep();
                }
                else {
                    // A fresh list each run, so the count check in UploadDoneListener starts from
                    // zero.
                    uploadedUrls = new ArrayList<>();
                    for (int i = 0; i < imageList.size(); i++) {
                        // 上传图片，全部上传完成后由Listener调用nextStep()
                        new UploadImageTask(this).execute(new Bitmap[]{(Bitmap) imageList.get(i)});
                    }
                }
                break;
            case 2:
                CommuCreateTopicCmd request = new CommuCreateTopicCmd();
                request.topicId = commId;
                request.title = title;
                request.txt = content;
                // Without uploaded URLs, images is never set on the command.
                if (uploadedUrls != null && uploadedUrls.size()>0){
                    request.images = (String[])uploadedUrls.toArray(new String[uploadedUrls.size()]);
                }
                request.requestCallback = new CreateTopicFailListener(this);
                request.responseListener = new CreateTopicDoneListener(this);
                request.send();
                break;
			default:
				break;
        }
    }


    @Override
    public final void checkParams() {
        if (content == null || content.length() == 0) {
            // 校验出错，失败
            DTLog.w("doneWithIMSDKError!");
            this.failInternal();
            return;
        }

        stepCount = 2;
    }
}
