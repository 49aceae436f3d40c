package am.imsdk.facade;

import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;

/**
 * Static access to a user's local chat history; failures are recorded in lastError.
 */
public final class ChatMessageApi {
	private static String lastError;
	
	/**
	 * Return latest ChatMessage.
	 * @param customUserID
	 * @return latest ChatMessage (null if there are no messages)
	 */
	public static IMChatMessage getLatestChatMessage(String customUserID) {
		// A count of zero also covers an illegal user ID and a user who is not among the recent
		// contacts.
		long lCount = getChatMessageCount(customUserID);
		if(lCount == 0) {
			DTLog.e("getChatMessageCount(customUserID) == 0");
			return null;
		}
		
		// Index 0 is treated as the latest message.
		return getChatMessageAt(customUserID, 0);
	}
	
	/**
	 * Get specified ChatMessage.
	 * @param customUserID
	 * @param index
	 * @return ChatMessage (null if failed)
	 */
	public static IMChatMessage getChatMessageAt(String customUserID, int index) {
		// A negative index sets the last error; an index past the end only logs a warning and
		// leaves the last error unchanged.
		if(index < 0) {
			lastError = "Illegal Index";
			DTLog.e("Illegal Index");
		} else {
			final IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
			if(index >= history.mAryUserMsgKeys.size()) {
				DTLog.w("index >= history.mAryUserMsgKeys.size() customUserID=" + customUserID + " index=" + index);
			} else {
				// The key list can hold an index whose message does not load, so a null result is
				// still possible.
				IMUserMsg userMsg = history.getUserMsg(index);
				if(userMsg == null) {
					DTLog.e("userMsg == null , customUserID=" + customUserID + " index=" + index);
				} else {
					return userMsg.getUserChatMessage();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Return the localized description of the last error.
	 * @return the last error
	 */
	public static String getLastError() {
		return lastError;
	}
	
	/**
	 * Download the resource and report the progress to the listener.
	 * @param listener
	 */
	public static void downloadResource(IMMyself.OnActionDownloadProgressListener listener) {
		// The size, timeout and file ID are fixed, so every call requests the same resource.
		final DownloadTask downloadTask = new DownloadTask();
		downloadTask.fileSize = 582045;
		downloadTask.timeoutSeconds = 30;
		downloadTask.fileID = "c00491677735021792154de316703732c531514bce841cfe25872";
		downloadTask.progressListener = new DownloadProgressBridge(listener);
		// The done bridge holds the task so that it can read the result once the download ends.
		downloadTask.doneEndListener = new DownloadDoneBridge(listener, downloadTask);
		downloadTask.failedListener = new DownloadFailBridge(listener);
		downloadTask.start();
	}
	
	public static long getChatMessageCount(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return 0;
		}

		// Users missing from the recent contacts report zero even if a stored history exists.
		if (!IMPrivateRecentContacts.getInstance().contains(customUserID)) {
			DTLog.e("!IMPrivateRecentContacts.getInstance().contains(customUserID)");
			return 0;
		}

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);

		return history.mAryUserMsgKeys.size();
	}
	
	/**
	 * Clear messages in the chat
	 * @param customUserID the other's customUserID
	 */
	public static void clearChatHistory(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return;
		}
		
		// Deletes the file before clearing the in-memory keys, leaving both the disk copy and the
		// cached history empty.
		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		history.removeFile();
		history.mAryUserMsgKeys.clear();
	}
}
