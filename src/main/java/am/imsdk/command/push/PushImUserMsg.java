package am.imsdk.command.push;

import am.core.network.socket.command.ImMessage;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.task.msg.RecvUserMsgLoadTask;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * Handles pushed one-to-one messages: once the sender is known, each message is saved, acked,
 * put in its chat history and the recent contacts, then announced through DTNotificationCenter.
 * A message already saved locally is only acked.
 */
public final class PushImUserMsg extends ImMessage {

	public PushImUserMsg() {
		super();
		commandType = CommandType.IM_PUSH_CMD_IM_USER_MSG.getCode();
	}

	static void sendAck(final IMUserMsg userMsg) {
		// A zero ID cannot be acked, so no ack is sent.
		if (userMsg.mMsgID == 0) {
			DTLog.e("userMsg.mMsgID == 0");
			return;
		}

		UserMsgAckCommand ack = new UserMsgAckCommand();
		ack.msgID = userMsg.mMsgID;
		ack.send();
	}

	/**
	 * Saves a received message, acks it, records it in the history with its sender and in the
	 * recent contacts, and posts the history's new-message key with the message.
	 */
	static boolean saveReceivedMsg(final IMUserMsg userMsg) {
		// If the save fails the message is not acked, so it can arrive again.
		if (!userMsg.saveFile()) {
			DTLog.e("!userMsg.saveFile()");
			return false;
		}

		sendAck(userMsg);

		// The history is keyed by the sender's custom user ID, which the load task resolved before
		// dispatch.
		final IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(userMsg.mFromCustomUserID);
		// The message is already saved and acked here, so returning false skips only the history
		// and the notifications.
		if (history == null) {
			DTLog.e("history == null");
			return false;
		}
		history.insertRecvUserMsg(userMsg.mMsgID);
		// Counted as unread and saved with the history right after.
		history.mUnreadMessageCount++;
		history.saveFile();

		IMPrivateRecentContacts.getInstance().insert(userMsg.mFromCustomUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		// Recent-contact listeners are told first, then the chat history's listeners.
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());

		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey(), userMsg);
		return true;
	}

	void dispatchUserMsg(final IMUserMsg userMsg) {
		// Messages echoed back from our own UID, and types this SDK does not know, are only
		// acknowledged.
		if (IMPrivateMyself.getInstance().getUID() == userMsg.getFromUID() || userMsg.mUserMsgType == null) {
			DTLog.w("ack only, fromUID=" + userMsg.getFromUID() + " type=" + userMsg.mUserMsgType);
			sendAck(userMsg);
			return;
		}

		// A stored message is a repeated push: it is acked but not announced again.
		if (userMsg.isLocalFileExist()) {
			sendAck(userMsg);
			return;
		}

		DTLog.d("onRecvUserMsg userMsg.mUserMsgType=" + userMsg.mUserMsgType);
		switch (userMsg.mUserMsgType) {
		case Normal:
			// Only plain text also gets the global "IMReceiveText" on top of the history
			// notification.
			if (saveReceivedMsg(userMsg)) {
				DTNotificationCenter.getInstance().postNotification("IMReceiveText", userMsg);
			}
			break;
		case Custom:
		case CustomViewText:
			saveReceivedMsg(userMsg);
			break;
		case NormalFileText:
		case CustomFileText:
		case CustomViewFileText: {
			// A long text comes as a file; it is saved and announced once downloaded. A failed
			// download is not acked, so the server pushes the message again.
			final DownloadTask task = new DownloadTask();
			task.fileID = userMsg.getFileID();
			task.doneEndListener = new FileTextDownloadDoneListener(userMsg, task);
			task.start();
			break;
		}
		case Photo:
		case Audio:
			// Photo and audio are acked at different times; UserFileDownloadListener decides when.
			new UserFileDownloadListener(userMsg).start();
			break;
		case IMSDKGroupNoticeBeRemoved:
			// The group leaves my list; GroupRemovedObserver reports it.
			userMsg.saveFile();
			sendAck(userMsg);
			final String groupID = userMsg.getGroupID();
			// An empty group ID skips the removal, and Long.parseLong throws on a non-numeric one.
			// My list is saved only when a team was actually removed.
			if (groupID.length() > 0 && IMPrivateMyself.getInstance().removeTeam(Long.parseLong(groupID))) {
				IMPrivateMyself.getInstance().saveFile();
			}
			// Posted even when the group was not in my list.
			DTNotificationCenter.getInstance().postNotification("RemovedFromGroup", userMsg);
			break;
		case IMSDKFriendRequest:
			// FriendRequestObserver (SdkListeners) hands it to the friend-request listener.
			userMsg.saveFile();
			sendAck(userMsg);
			DTNotificationCenter.getInstance().postNotification("IMReceiveFriendRequest", userMsg);
			break;
		case IMSDKAgreeToFriendRequest:
			userMsg.saveFile();
			sendAck(userMsg);
			IMPrivateFriendsMgr.getInstance().add(userMsg.getFromUID());
			IMPrivateFriendsMgr.getInstance().saveFile();
			DTNotificationCenter.getInstance().postNotification("BuildFriendshipWithUser", userMsg);
			break;
		case IMSDKBlacklist:
			userMsg.saveFile();
			sendAck(userMsg);
			// Being blacklisted removes the sender from my friends, and no notification is posted.
			IMPrivateFriendsMgr.getInstance().remove(userMsg.getFromUID());
			IMPrivateFriendsMgr.getInstance().saveFile();
			break;
		default:
			DTLog.w("unhandled userMsg.mUserMsgType=" + userMsg.mUserMsgType);
			// Unknown types are acked so the server stops pushing them.
			sendAck(userMsg);
			break;
		}
	}

	@Override
	public final void onRecvPush(final JSONObject recvJson) {
		// Pushes that arrive before login are ignored and not acked, so they come again at the
		// next login.
		if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined) {
			return;
		}

		RecvUserMsgLoadTask task = new RecvUserMsgLoadTask();
		// Dispatch waits for the load task, which resolves the sender's custom user ID.
		task.doneEndListener = new RecvUserMsgDoneEndListener(this, task);
		task.recvJson = recvJson;
		task.start();
	}
}
