/*
 * Fails the owning CommunityOptTask with one generic message for every request failure, whatever
 * the error code or response data.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class CommunityOptFailListener implements RequestCallback {
    private CommunityOptTask task;

    CommunityOptFailListener(CommunityOptTask task) {
        this.task = task;
    }


	@Override
	public final void onCommonFailed(RequestError error, long errCode, JSONObject aData) {
        task.failWith("community operate failed");
	}

}
