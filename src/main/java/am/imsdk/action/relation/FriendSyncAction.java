/*
 * Refreshes the local friend list and blacklist from the server in three steps. Steps 1 and 2 each
 * fetch one UID list, and their receive callbacks fill friendUids and blacklistUids and call
 * nextStep. Step 3 gathers every UID whose custom user ID is not yet known locally and requests
 * those in batches. pendingCount tracks the open batches until FriendProfileRecvCallback completes
 * the action. onDone replaces both local stores with the fetched lists and saves each one only
 * when setUIDList returns true.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;
import am.imsdk.command.relation.RelationAddRequest;
import am.imsdk.command.relation.RelationListRequest;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.List;

public final class FriendSyncAction extends BaseAction {
    /**
     * Raw list of Long values filled in step 1; step 3 iterates it as longs, and onDone passes it
     * to the friends store.
     */
    ArrayList friendUids = new ArrayList();
    ArrayList blacklistUids = new ArrayList();
    /**
     * Number of batch lookups still unanswered in step 3; it is set before any request is sent, so
     * an early reply counts down from the full total.
     */
    int pendingCount = 0;

    public FriendSyncAction() {
        stepCount = 3;
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
            case 1: {
                RelationListRequest request = new RelationListRequest();
                request.requestCallback = new FriendListFailCallback(this);
                request.responseListener = new FriendListRecvCallback(this);
                request.listType = RelationAddRequest.RelationListType.Friends;
                request.send();
            }
            break;
            case 2: {
                RelationListRequest request = new RelationListRequest();
                request.requestCallback = new BlacklistListFailCallback(this);
                request.responseListener = new BlacklistListRecvCallback(this);
                request.listType = RelationAddRequest.RelationListType.BlackList;
                request.send();
            }
            break;
            case 3:{
                List missedList = new ArrayList();
                for(long uid : (ArrayList<Long>) friendUids) {
                    // A zero UID from either server list fails the whole sync before any lookup is
                    // sent.
                    if (uid == 0) {
                        DTLog.w("doneWithIMSDKError!");
                        failInternal();
                        return;
                    }
                    
                    // An empty custom user ID means IMUsersMgr has no mapping for this UID yet, so
                    // it is queued; a UID present in both lists is queued twice.
                    String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
                    if (customUserID.length() == 0) {
                        missedList.add(uid);
                    }
                }
                
                for(long uid : (ArrayList<Long>) blacklistUids) {
                    if (uid == 0) {
                        DTLog.w("doneWithIMSDKError!");
                        failInternal();
                        return;
                    }
                    
                    String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
                    if (customUserID.length() == 0) {
                        missedList.add(uid);
                    }
                }
                
                // With every UID already mapped, no batch is sent and the action completes at
                // once.
                if (missedList.size() == 0) {
                    complete();
                    return;
                }
                
                // 每批最多查询100个用户
                List parts = partitionList(missedList, 100);
                // Example: if 250 UIDs are missing and partitionList yields parts of 100, 100 and
                // 50, pendingCount is 3 and completion waits for three replies.
                pendingCount = parts.size();
                
                for (int i = 0; i < parts.size(); i++) {
                    List item = (List) parts.get(i);
                    BatchCustomIdRequest request = new BatchCustomIdRequest();
                    // Each request asks only for the "cid" property of its UIDs;
                    // FriendProfileRecvCallback only counts the reply and does not read it.
                    request.addProperty("cid");
                    request.requestCallback = new FriendProfileFailCallback(this);
                    request.responseListener = new FriendProfileRecvCallback(this);
      
                    for (int j = 0; j < item.size(); j++) {
                        request.addUID(((Long) item.get(j)).longValue());
                    }
                    request.send();
                }
            }
            break;
            default:
        }
    }
    
    @Override
    public final void checkParams() {
        // Syncing needs a logged-in session; without one, the action fails through the
        // network-error path.
        if (!IMPrivateMyself.getInstance().isLogined()) {
            DTLog.w("doneWithNetworkError");
            failNetwork();
        }
    }
    
    @Override
    public final void onDone() {
        // 更新数据
        if (IMPrivateFriendsMgr.getInstance().setUIDList(friendUids)) {
            IMPrivateFriendsMgr.getInstance().saveFile();
        }
        if (IMPrivateBlacklistMgr.getInstance().setUIDList(blacklistUids)) {
            IMPrivateBlacklistMgr.getInstance().saveFile();
        }
    }
}
