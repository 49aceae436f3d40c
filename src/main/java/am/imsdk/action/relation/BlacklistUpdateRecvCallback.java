/*
 * Moves the BlacklistAction past its last step once the server answers step 4's blacklist
 * addition; the response body is not read.
 */
package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class BlacklistUpdateRecvCallback implements ResponseListener {
    private BlacklistAction owner;

    BlacklistUpdateRecvCallback(BlacklistAction o) {
        owner = o;
    }

    @Override
    public final void onRecvEnd(JSONObject jResponse) {
        owner.nextStep();
    }
}
