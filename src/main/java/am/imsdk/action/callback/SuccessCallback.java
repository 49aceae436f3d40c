/*
 * Handles a finished response for an image upload task by reporting full progress (100.0) first
 * and then completing the task.
 */
package am.imsdk.action.callback;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class SuccessCallback implements ResponseListener {
    private ImageUploadTask owner;

    SuccessCallback(ImageUploadTask o) {
        owner = o;
    }

    @Override
    public final void onRecvEnd(JSONObject jResponse) {
        owner.reportProgress(100.0);
        owner.complete();
    }
}
