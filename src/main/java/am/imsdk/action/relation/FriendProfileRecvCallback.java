/*
 * Counts down FriendSyncAction's step 3 batches: each answered batch decrements pendingCount, and
 * the sync completes at zero, so 3 batches need 3 replies. The response itself is not read here.
 */
package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class FriendProfileRecvCallback implements ResponseListener {
    private FriendSyncAction owner;

    FriendProfileRecvCallback(FriendSyncAction o) {
        owner = o;
    }

    @Override
    public final void onRecvEnd(JSONObject jResponse) {
        owner.pendingCount--;
        if (owner.pendingCount <= 0) {
            owner.complete();
        }
    }
}
