/*
 * Fails the CreateTopicTask with a single creation-failure message for every error code and
 * payload.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class CreateTopicFailListener implements RequestCallback {
    private CreateTopicTask task;

    CreateTopicFailListener(CreateTopicTask task) {
        this.task = task;
    }


	@Override
	public final void onCommonFailed(RequestError error, long errCode, JSONObject aData) {
        // 返回一个错误提示
        task.failWith("create topic failed");
	}

}
