/*
 * Completes the owning CommunityOptTask when the cancel response arrives, without reading the
 * response body.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class CommunityOptDoneListener implements ResponseListener {
    private CommunityOptTask task;

    CommunityOptDoneListener(CommunityOptTask task) {
        this.task = task;
    }


    @Override
    public final void onRecvEnd(JSONObject param) {
        // 完成操作
        task.complete();
    }

}
