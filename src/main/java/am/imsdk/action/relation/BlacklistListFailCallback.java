/*
 * Handles a failed blacklist-list request in FriendSyncAction's step 2: it fails the sync with the
 * request's error and then logs a warning, ignoring the error code and response.
 */
package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class BlacklistListFailCallback implements RequestCallback {
    private FriendSyncAction owner;

    BlacklistListFailCallback(FriendSyncAction o) {
        owner = o;
    }

    @Override
    public final void onCommonFailed(RequestError e, long errorCode, JSONObject jResponse) {
        owner.failWithError(e);
        DTLog.w("doneWithIMSDKError!");
    }
}
