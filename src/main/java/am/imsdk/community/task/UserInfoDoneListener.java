/*
 * Merges one batch of fetched user info into the UserInfoLoadTask's map and counts down
 * pendingCount. The response that brings it to zero or below moves the task to step 2 and clears
 * uidList.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.community.parse.CommunityJson;

import org.json.JSONObject;

final class UserInfoDoneListener implements ResponseListener {
    private UserInfoLoadTask task;

    UserInfoDoneListener(UserInfoLoadTask task) {
        this.task = task;
    }


    @Override
    public final void onRecvEnd(JSONObject param) {
        // 处理数据，保存到userInfoMap.
        // 存在某些userid没找到用户的情况这也正常
        CommunityJson.parseUserInfos(task.userInfoMap, param);

        // Each batch response decrements once. For example, with three batches, only the third
        // response reaches 0 and calls nextStep.
        task.pendingCount--;
        if (task.pendingCount <= 0) {
            task.nextStep();
            // 清空
            task.uidList.clear();
            System.gc();
        }
    }

}
