/*
 * Handles the server's reply to the friend addition. It always posts a BuildFriendshipWithUser
 * notification carrying the sent message. It then completes FriendAddAction if the message send
 * has already finished, and otherwise sets recvEnded so FriendAddDoneListener completes it.
 */
package am.imsdk.action.relation;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTNotificationCenter;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class FriendAddRecvCallback implements ResponseListener {
    private FriendAddAction owner;
    private final IMUserMsg message;

    FriendAddRecvCallback(FriendAddAction o, IMUserMsg msg) {
        owner = o;
        message = msg;
    }

    @Override
    public final void onRecvEnd(JSONObject jResponse) {
        DTNotificationCenter.getInstance().postNotification("BuildFriendshipWithUser", message);
        if (owner.doneEnded) {
            owner.complete();
        }
        else {
            owner.recvEnded = true;
        }
    }
}
