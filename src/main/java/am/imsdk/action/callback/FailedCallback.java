/*
 * Handles a failed network request for an image upload task by logging a warning and calling the
 * task's internal-failure path, ignoring the error, code and response.
 */
package am.imsdk.action.callback;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class FailedCallback implements RequestCallback {
    private ImageUploadTask owner;

    FailedCallback(ImageUploadTask o) {
        owner = o;
    }

    @Override
    public final void onCommonFailed(RequestError e, long errorCode, JSONObject jResponse) {
        DTLog.w("doneWithIMSDKError!");
        owner.failInternal();
    }
}
