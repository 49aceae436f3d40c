/*
 * On a non-null response, stores the server's comm_id in the CreateCommunityTask and completes it.
 * A null response fails the task instead.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateCommunityDoneListener implements ResponseListener {
    private CreateCommunityTask task;

    CreateCommunityDoneListener(CreateCommunityTask task) {
        this.task = task;
    }


    @Override
    public final void onRecvEnd(JSONObject param) throws JSONException {
        if (param == null)
            task.failWith("create comm failed");
        else{
            // getLong throws JSONException when comm_id is missing or not numeric, leaving
            // onRecvEnd before complete() runs.
            task.createdCommId = param.getLong("comm_id");
            // 保存创建成功后返回的社区id到task的属性中
            // 完成创建操作
            task.complete();
        }
    }

}
