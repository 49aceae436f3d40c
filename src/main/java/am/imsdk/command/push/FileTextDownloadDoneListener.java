package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.nio.charset.StandardCharsets;

/**
 * A downloaded long text (Base64 of its UTF-8) becomes the message's content, and the message is
 * stored and announced as the text type it stands for.
 */
final class FileTextDownloadDoneListener implements BaseAction.DoneEndListener {
	private final IMUserMsg userMsg;
	private final DownloadTask task;

	FileTextDownloadDoneListener(IMUserMsg userMsg, DownloadTask task) {
		this.userMsg = userMsg;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		// The body is read as UTF-8 text, then Base64-decoded into the message content.
		userMsg.mContent = DTTool.getBase64DecodedString(new String(task.responseBody, StandardCharsets.UTF_8));
		// Cleared once the text is held in mContent.
		userMsg.mExtraData = null;
		if (userMsg.mUserMsgType == UserMsgType.NormalFileText) {
			userMsg.mUserMsgType = UserMsgType.Normal;
		} else if (userMsg.mUserMsgType == UserMsgType.CustomFileText) {
			userMsg.mUserMsgType = UserMsgType.Custom;
		} else {
			// Dispatch creates this listener only for CustomViewFileText here, which becomes
			// CustomViewText.
			userMsg.mUserMsgType = UserMsgType.CustomViewText;
		}

		// Only plain text also gets "IMReceiveText", and only when the save succeeded.
		if (PushImUserMsg.saveReceivedMsg(userMsg) && userMsg.mUserMsgType == UserMsgType.Normal) {
			DTNotificationCenter.getInstance().postNotification("IMReceiveText", userMsg);
		}
	}
}
