/*
 * Completes the owning CommunityActionTask when the operation response arrives, without reading
 * the response body.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class CommunityDoneListener implements ResponseListener {
    private CommunityActionTask task;

    CommunityDoneListener(CommunityActionTask task) {
        this.task = task;
    }


    @Override
    public final void onRecvEnd(JSONObject param) {
        // 完成操作
        task.complete();
    }

}
