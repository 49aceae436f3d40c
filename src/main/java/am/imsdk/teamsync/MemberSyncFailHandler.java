/*
 * Fails GroupMemberSyncTask with the request's error kind when the step 1 member-list request
 * fails; the numeric code and JSON payload are not passed on.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 群成员读取时的失败处理
 * 
 *
 */
final class MemberSyncFailHandler implements RequestCallback {
    private GroupMemberSyncTask target;

    MemberSyncFailHandler(GroupMemberSyncTask parent) {
        target = parent;
    }

    @Override
    public final void onCommonFailed(RequestError error, long code,
                                     JSONObject json) {
        target.failWithError(error);
    }

}
