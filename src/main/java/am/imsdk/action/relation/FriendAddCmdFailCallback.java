package am.imsdk.action.relation;

import am.core.net.request.cmd.callback.RequestCallback;
import am.core.net.request.cmd.callback.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Logs a relation-request failure only; the owner is never stored or failed here, so the action
 * keeps waiting.
 */
final class FriendAddCmdFailCallback implements RequestCallback {
    private FriendAddAction owner;

    FriendAddCmdFailCallback(FriendAddAction o) {
    }

    @Override
    public final void onCommonFailed(RequestError e, long userInfo, JSONObject jResponse) {
        DTLog.w("IMCmdTeamAddMember2WB onCommonFailed:" + userInfo + " json:" + jResponse);
    }
}
