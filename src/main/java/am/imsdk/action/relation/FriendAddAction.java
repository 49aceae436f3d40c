/*
 * Makes the given user a friend in a single step that starts two operations at once: it sends an
 * agree-to-friend-request user message and asks the server to add the user's UID to the friend
 * list. The flags recvEnded and doneEnded join the two paths, so whichever callback finishes
 * second completes the action. checkParams rejects customer-service accounts, illegal IDs and IDs
 * with no known UID. onDone adds the UID to the local friend store and saves it.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;
import am.imsdk.task.msg.UserMsgSender;
import am.imsdk.command.relation.RelationAddRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;

import imsdk.data.IMMyself;

/**
 * 建立好友关系请求
 */
public final class FriendAddAction extends BaseAction {

    public String customUserID;
    /**
     * 服务器接收结束标志位
     */
    boolean recvEnded = false;
    /**
     * Set when the message send finishes before the server reply; FriendAddRecvCallback then sees
     * it and completes the action.
     */
    boolean doneEnded = false;

    public FriendAddAction() {
        stepCount = 1;
    }

    @Override
    public final void runStep(int step) {
        switch (step) {
            case 1: {
                UserMsgSender sender = new UserMsgSender();
                sender.failedListener = new FriendAddFailListener(this);
                sender.doneEndListener = new FriendAddDoneListener(this);

                IMUserMsg msg = new IMUserMsg();
                msg.mUserMsgType = IMUserMsg.UserMsgType.IMSDKAgreeToFriendRequest;
                msg.mToCustomUserID = customUserID;
                msg.mContent = "";
                msg.mFromCustomUserID = IMMyself.getCustomUserID();
                msg.mClientSendTime = startTime;
                sender.message = msg;
                sender.timeoutSeconds = timeoutSeconds;

                sender.start();

                // Sent right after the message send starts, without waiting for it; either path
                // can fail the action.
                RelationAddRequest request = new RelationAddRequest();
                request.requestCallback = new FriendAddCmdFailCallback(this);
                request.responseListener = new FriendAddRecvCallback(this, msg);
                request.listType = RelationAddRequest.RelationListType.Friends;
                // The UID comes from the message via getToUID; checkParams has already required
                // IMUsersMgr to hold a nonzero UID for customUserID.
                request.uid = msg.getToUID();
                request.send();
            }
            break;
            default:
        }
    }

    @Override
    public final void checkParams() {
        if (IMCustomerServiceMgr.getInstance().getUID(customUserID) != 0) {
            failWith("You can't build friendship with customer service");
        }

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            failWith("CustomUserID is Illegal");
        }
        else {
            long toUID = IMUsersMgr.getInstance().getUID(customUserID);
            if (toUID == 0) {
                failWith("Server Error");
            }
        }
    }

    @Override
    public final void onDone() {
        // Looks the UID up again in IMUsersMgr instead of keeping it in a field, so it depends on
        // that mapping still being present.
        IMPrivateFriendsMgr.getInstance().add(IMUsersMgr.getInstance().getUID(customUserID));
        IMPrivateFriendsMgr.getInstance().saveFile();
    }
}
