package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * Moves the blacklist action from step 2 to step 3 once the friend removal is answered.
 */
final class FriendRemoveRecvCallback implements ResponseListener {
    private BlacklistAction owner;

    FriendRemoveRecvCallback(BlacklistAction o) {
        owner = o;
    }

    @Override
    public final void onRecvEnd(JSONObject jResponse) {
        // Any answer advances the action; the response body is not read.
        owner.nextStep();
    }
}
