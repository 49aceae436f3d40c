/*
 * Fails the BlacklistAction with the request's error when step 4's server blacklist addition
 * fails; the error code and response body are not used.
 */
package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class BlacklistUpdateFailCallback implements RequestCallback {
    private BlacklistAction owner;

    BlacklistUpdateFailCallback(BlacklistAction o) {
        owner = o;
    }

    @Override
    public final void onCommonFailed(RequestError e, long errorCode, JSONObject jResponse) {
        owner.failWithError(e);
    }
}
