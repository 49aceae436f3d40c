package am.imsdk.action.relation;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * Fails the blacklist action when the step 2 friends-list request fails.
 */
final class BlacklistLookupFailCallback implements RequestCallback {
    private BlacklistAction owner;

    BlacklistLookupFailCallback(BlacklistAction o) {
        owner = o;
    }

    @Override
    public final void onCommonFailed(RequestError e, long userInfo, JSONObject jResponse) {
        owner.failWithError(e);
    }
}
