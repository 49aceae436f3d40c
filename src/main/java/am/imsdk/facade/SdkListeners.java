package am.imsdk.facade;

import am.imsdk.t.DTNotificationCenter;

import imsdk.data.relations.IMMyselfRelations;

/**
 * The SDK's global listeners and the last failure texts that the posted failure runnables report.
 */
public final class SdkListeners {
	public static IMMyselfRelations.OnReceiveFriendRequestListener friendRequestListener;

	public static String failureMessage = "";

	/**
	 * The friend request observer below is registered once, when this class is first initialized.
	 */
	public static String lastError = "";

	static {
		// 好友请求由用户消息的接收路径发出 (PushImUserMsg)
		DTNotificationCenter.getInstance().addObserver("IMReceiveFriendRequest", new FriendRequestObserver());
	}
}
