/*
 * Fails the CreateCommunityTask: error code 111 reports a missing commId, and every other code
 * gets a generic creation failure message.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class CreateCommunityFailListener implements RequestCallback {
    private CreateCommunityTask task;

    CreateCommunityFailListener(CreateCommunityTask task) {
        this.task = task;
    }


	@Override
	public final void onCommonFailed(RequestError error, long errCode, JSONObject aData) {
        if (errCode == 111){
            task.failWith("commId is no exist");
        }else{
            // 返回一个错误提示
            task.failWith("create comm failed");
        }
	}

}
