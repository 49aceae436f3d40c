/*
 * Fails FriendSyncAction with the request's error when one of step 3's batch custom-ID lookups
 * fails, then logs a warning; the error code and response are ignored.
 */
package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class FriendProfileFailCallback implements RequestCallback {
    private FriendSyncAction owner;

    FriendProfileFailCallback(FriendSyncAction o) {
        owner = o;
    }

    @Override
    public final void onCommonFailed(RequestError e, long errorCode, JSONObject jResponse) {
        owner.failWithError(e);
        DTLog.w("doneWithIMSDKError!");
    }
}
