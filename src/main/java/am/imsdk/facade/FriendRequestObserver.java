/*
 * Receives friend-request notifications and forwards each user message's content, sender ID and
 * server send time to the globally registered friend-request listener.
 */
package am.imsdk.facade;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class FriendRequestObserver implements Observer {

    // 收到好友加请求的推送消息
    @Override
    public final void update(Observable o, Object data) {

        // Any other payload type is logged and dropped.
        if (!(data instanceof IMUserMsg)) {
            DTLog.e("!(data instanceof IMUserMsg)");
            return;
        }

        // 派发消息给上层
        if (SdkListeners.friendRequestListener != null) {
            IMUserMsg userMsg = (IMUserMsg) data;
            SdkListeners.friendRequestListener.onReceiveFriendRequest(userMsg.mContent, userMsg.mFromCustomUserID, userMsg.mServerSendTime);
        }
    }
}
