/*
 * Answers whether a custom user ID is in the local friends list or the blacklist, by asking the
 * IMPrivateFriendsMgr and IMPrivateBlacklistMgr singletons.
 */
package imsdk.data.relations;

import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;

/**
 * 好友与黑名单（本地列表，由 FriendSyncAction、FriendAddAction、BlacklistAction 更新）
 */
public final class IMMyselfRelations {

	/**
	 * 收到好友请求的回调接口 (am.imsdk.facade.SdkListeners.friendRequestListener)
	 */
	public static interface OnReceiveFriendRequestListener {
		/**
		 * Gets the request text, the sender's custom user ID and the server's send time.
		 */
		void onReceiveFriendRequest(String text, String customUserID, long serverSendTime);
	}

	public static boolean isMyFriend(String customUserID) {
		return IMPrivateFriendsMgr.getInstance().contains(customUserID);
	}

	public static boolean isMyBlacklistUser(String customUserID) {
		return IMPrivateBlacklistMgr.getInstance().contains(customUserID);
	}
}
