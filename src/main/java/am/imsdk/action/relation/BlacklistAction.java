/*
 * Moves a user, given by custom user ID, into the local user's blacklist as a four-step action
 * driven by BaseAction's runStep and nextStep. Step 1 starts the UID lookup. Step 2 removes an
 * existing friendship on the server. Step 3 sends a blacklist notice message to the user, and step
 * 4 adds the UID to the server blacklist. Each network step hands control to a small listener
 * class that either calls nextStep or fails the action. onDone then mirrors the change in the
 * local friends and blacklist stores.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;
import am.imsdk.task.msg.UserMsgSender;
import am.imsdk.command.relation.RelationAddRequest;
import am.imsdk.command.relation.RelationRemoveRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.relations.IMMyselfRelations;

/**
 * 修改黑名单状态消息
 */
public final class BlacklistAction extends BaseAction {

    public String customUserID = "";

    /**
     * Numeric UID resolved in step 2 and reused by the friend removal, the blacklist request and
     * onDone; it stays 0 until resolved.
     */
    private long blacklistUid;

    public BlacklistAction() {
        // Four steps, so runStep receives 1 to 4; any other value falls through the empty default.
        stepCount = 4;
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
            case 1:
                lookupUid(customUserID);
                break;
            case 2: {
                // Relies on step 1's lookup having filled IMUsersMgr; a result of 0 means the ID
                // did not resolve, so the action fails before any server change.
                blacklistUid = IMUsersMgr.getInstance().getUID(customUserID);
                if (blacklistUid == 0) {
                    DTLog.w("doneWithIMSDKError!");
                    failInternal();
                    return;
                }

                // Non-friends skip the friend removal and go straight to step 3.
                if (!IMMyselfRelations.isMyFriend(customUserID)) {
                    nextStep();
                    return;
                }

                // For a friend, step 3 starts only when FriendRemoveRecvCallback calls nextStep; a
                // rejected removal ends the action through FriendRemoveFailCallback.
                RelationRemoveRequest request = new RelationRemoveRequest();
                request.listType = RelationAddRequest.RelationListType.Friends;
                request.uid = blacklistUid;
                request.requestCallback = new FriendRemoveFailCallback(this);
                request.responseListener = new FriendRemoveRecvCallback(this);
                request.send();
            }
            break;
            case 3: {
                // BlacklistDoneListener moves the action to step 4 when the message send finishes,
                // and BlacklistActionFailListener passes a send failure's reason to failWith.
                UserMsgSender sender = new UserMsgSender();
                sender.failedListener = new BlacklistActionFailListener(this);
                sender.doneEndListener = new BlacklistDoneListener(this);

                IMUserMsg msg = new IMUserMsg();
                msg.mUserMsgType = IMUserMsg.UserMsgType.IMSDKBlacklist;
                msg.mToCustomUserID = customUserID;
                // Content is empty, so the message type is all it carries; it is stamped with this
                // action's startTime, and the sender inherits this action's timeout.
                msg.mContent = "";
                msg.mFromCustomUserID = IMMyself.getCustomUserID();
                msg.mClientSendTime = startTime;
                sender.message = msg;
                sender.timeoutSeconds = timeoutSeconds;

                sender.start();
            }
            break;
            case 4: {
                // Last server change; BlacklistUpdateRecvCallback calls nextStep past step 4 when
                // the server answers.
                RelationAddRequest request = new RelationAddRequest();
                request.requestCallback = new BlacklistUpdateFailCallback(this);
                request.responseListener = new BlacklistUpdateRecvCallback(this);
                request.listType = RelationAddRequest.RelationListType.BlackList;
                request.uid = blacklistUid;
                request.send();
            }
            break;
            default:
        }
    }

    @Override
    public final void onFailed(String reason) {
    }

    @Override
    public final void checkParams() {
        if (IMCustomerServiceMgr.getInstance().getUID(customUserID) != 0) {
            failWith("Can't move customer service to blacklist");
        }

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            DTLog.w("doneWithIMSDKError!");
            failInternal();
        }
        else {
            // Reached only for a legal ID: a user already on the blacklist fails the action rather
            // than being added a second time.
            if (IMMyselfRelations.isMyBlacklistUser(customUserID)) {
                DTLog.w("doneWithIMSDKError!");
                failInternal();
            }
        }
    }

    @Override
    public final void onPrepare() {
    }

    @Override
    public final void onDone() {
        // The UID is removed from the friend store even when the user was not a friend, then added
        // to the blacklist store; each store is saved right after its change.
        IMPrivateFriendsMgr.getInstance().remove(blacklistUid);
        IMPrivateFriendsMgr.getInstance().saveFile();
        IMPrivateBlacklistMgr.getInstance().add(blacklistUid);
        IMPrivateBlacklistMgr.getInstance().saveFile();
    }
}
