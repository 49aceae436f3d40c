/*
 * Turns a failed community operation into a failWith reason on the owning CommunityActionTask,
 * picking the text from the error code.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class CommunityFailListener implements RequestCallback {
    private CommunityActionTask task;

    CommunityFailListener(CommunityActionTask task) {
        this.task = task;
    }


	@Override
	public final void onCommonFailed(RequestError error, long errCode, JSONObject aData) {
        // Code 111 names the missing target: topicId when actionType is 1, commId otherwise. Code
        // 112 reports a repeated operation, and any other code gets the generic message.
        if (errCode == 111){
            if (task.actionType == 1)
                task.failWith("topicId is no exist");
            else
                task.failWith("commId is no exist");
        }else if (errCode == 112){
            task.failWith("operate repeat");
        }else{
            // 返回一个错误提示
            task.failWith("community operate failed");
        }
	}

}
