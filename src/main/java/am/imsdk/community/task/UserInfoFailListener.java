/*
 * Any single failed batch fails the whole UserInfoLoadTask with an HTTP service error and clears
 * its queued uids.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class UserInfoFailListener implements RequestCallback {
    private UserInfoLoadTask task;

    UserInfoFailListener(UserInfoLoadTask task) {
        this.task = task;
    }


	@Override
	public final void onCommonFailed(RequestError error, long errCode, JSONObject aData) {
        // 回调失败提示
        task.failWith("http service error!");
        // 清空
        task.uidList.clear();
	}
}
