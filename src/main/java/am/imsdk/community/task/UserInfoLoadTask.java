/*
 * Collects user info for a set of uids into userInfoMap. Callers queue uids with fetchUserInfo
 * before the action runs. Step 1 fills the map from local users that have a custom ID and a photo
 * or nickname, and requests the rest from the server in batches through BatchCustomIdRequest.
 * UserInfoDoneListener counts those batches down through pendingCount and calls nextStep after the
 * last one. Step 2 completes the task with the map, and any failed batch fails it through
 * UserInfoFailListener.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.community.parse.TextUtils;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;

import imsdk.data.community.CMUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserInfoLoadTask extends BaseAction {

    /**
     * Keyed by uid and filled both from the local user store and from server responses; uids the
     * server does not find stay absent.
     */
    public Map<Long, CMUserInfo> userInfoMap;
    /**
     * Raw list of boxed Long uids; step 1 casts each entry back to Long.
     */
    List uidList;
    /**
     * Set to the batch count in step 1 and decremented by each batch response.
     */
    int pendingCount;


    public UserInfoLoadTask() {
        uidList = new ArrayList<>();
        userInfoMap = new HashMap<>();
        pendingCount = 0;
    }

    public final void fetchUserInfo(long uid) {
        // contains boxes the long to Long, so duplicates are skipped; each call scans the whole
        // list.
        if (!uidList.contains(uid)) {
            uidList.add(uid);
        }
    }

    @Override
    public final void runStep(int currentStep) {
        switch (currentStep) {
            case 1:
                List loadUidList = new ArrayList<>();
                for (int i = 0; i < uidList.size(); i++) {
                    //先判断本地数据库有没有
                    IMPrivateUserInfo info = IMUsersMgr.getInstance().getUserInfo((Long) uidList.get(i));
                    // A local entry is used only if it has a photo or a nickname and also a custom
                    // ID. Anything less sends the uid to the server.
                    if (info != null && (!TextUtils.isEmpty(info.getMainPhotoFileID()) || !TextUtils.isEmpty(info.getNickname()))) {
                        // cid赋值
                        if (!TextUtils.isEmpty(info.getCustomUserID())) {
                            CMUserInfo imUserInfo = new CMUserInfo();
                            imUserInfo.setCustomUserID(info.getCustomUserID());
                            imUserInfo.setHeadPicture(info.getMainPhotoFileID());
                            imUserInfo.setNickname(info.getNickname());
                            imUserInfo.setUid((Long) uidList.get(i));
                            userInfoMap.put((Long) uidList.get(i), imUserInfo);
                        } else {
                            loadUidList.add(uidList.get(i));
                        }
                    } else {
                        loadUidList.add(uidList.get(i));
                    }
                }
                // With nothing to fetch, the task goes straight to step 2 and sends no requests.
                // An empty uidList ends here with an empty map.
                if (loadUidList.size() == 0) {
                    this.nextStep();
                    break;
                }
// 本地没有再调接口获取
                List<List<Long>> splitUid = partitionList(loadUidList, 100);
                // Set before the loop sends any request, so every response decrements the final
                // count.
                pendingCount = splitUid.size();

                for (int i = 0; i < splitUid.size(); i++) {
                    List<Long> uids = splitUid.get(i);
                    BatchCustomIdRequest request = new BatchCustomIdRequest();
                    // Each request asks for the cid and baseinfo properties of its uids.
                    request.addProperty("cid");
                    request.addProperty("baseinfo");
                    request.requestCallback = new UserInfoFailListener(this);
                    request.responseListener = new UserInfoDoneListener(this);
                    for (int j = 0; j < uids.size(); j++) {
                        request.addUID(uids.get(j));
                    }
                    request.send();
                }
                break;
            case 2:
                // 完成啦
                if (userInfoMap == null){
                    failWith("http service error!");
                }else {
                    this.complete();
                }

                break;
			default:
				break;
        }
    }


    @Override
    public final void checkParams() {
        stepCount = 2;
    }
}
