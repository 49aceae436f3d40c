/*
 * Completes the owning TopicActionTask when the delete response arrives, ignoring its body.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class TopicActionDoneListener implements ResponseListener {
    private TopicActionTask task;

    TopicActionDoneListener(TopicActionTask task) {
        this.task = task;
    }


    @Override
    public final void onRecvEnd(JSONObject param) {
        // 完成删除操作
        task.complete();
    }

}
