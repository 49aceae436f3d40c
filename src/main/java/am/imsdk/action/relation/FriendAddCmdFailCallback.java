/*
 * Used for the server friend-list addition in FriendAddAction. The logged line carries the numeric
 * error code and the raw JSON response before the action is failed with the request's error.
 */
package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Logs a relation-request failure and fails the owner.
 */
final class FriendAddCmdFailCallback implements RequestCallback {
    private FriendAddAction owner;

    FriendAddCmdFailCallback(FriendAddAction o) {
        owner = o;
    }

    @Override
    public final void onCommonFailed(RequestError e, long errorCode, JSONObject jResponse) {
        DTLog.w("IMCmdTeamAddMember2WB onCommonFailed:" + errorCode + " json:" + jResponse);
        owner.failWithError(e);
    }
}
