/*
 * Receives the server blacklist for FriendSyncAction's step 2, copies each long in the response's
 * "uidlist" array into blacklistUids and advances to step 3. A missing array makes getJSONArray
 * throw JSONException out of onRecvEnd.
 */
package am.imsdk.action.relation;

import am.imsdk.t.DTLog;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BlacklistListRecvCallback implements ResponseListener {
    private FriendSyncAction owner;

    BlacklistListRecvCallback(FriendSyncAction o) {
        owner = o;
    }

    @Override
    public final void onRecvEnd(JSONObject jResponse) throws JSONException {
        // The list must still be empty; if it already holds UIDs, the sync fails instead of
        // appending a second copy.
        if (owner.blacklistUids.size() == 0) {
            JSONArray uidlist = jResponse.getJSONArray("uidlist");
            for (int i = 0; i < uidlist.length(); i++) {
                owner.blacklistUids.add(uidlist.getLong(i));
            }
            owner.nextStep();
        }
        else {
            DTLog.w("doneWithIMSDKError!");
            owner.failInternal();
        }
    }
}
