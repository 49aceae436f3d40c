/*
 * On a non-null response, stores the server's topic_id in the CreateTopicTask and completes it. A
 * null response fails the task instead.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateTopicDoneListener implements ResponseListener {
    private CreateTopicTask task;

    CreateTopicDoneListener(CreateTopicTask task) {
        this.task = task;
    }


    @Override
    public final void onRecvEnd(JSONObject param) throws JSONException {
        if (param == null)
            task.failWith("create topic failed");
        else{
            // getLong throws JSONException if topic_id is absent or not numeric, so complete() is
            // then skipped.
            task.topicId = param.getLong("topic_id");
            // 保存创建的帖子id到task的属性中
            // 完成创建操作
            task.complete();
        }
    }

}
