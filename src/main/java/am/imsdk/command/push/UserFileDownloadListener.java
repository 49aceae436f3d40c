/*
 * One object acts as the progress, done and failed listener of its own download task, so the
 * message and the task travel together from start() to the callbacks. start() must run first: it
 * decides, from whether the file is already stored, between finishing at once and downloading.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;

/**
 * Receives the file of a photo or audio message. A photo is saved, acked and announced
 * ("IMReceiveBitmapMessage") first, then downloaded with "IMReceiveBitmapProgress" (0..1 in the
 * message's "progress") and announced again when there ("IMReceiveBitmap"). An audio message is
 * saved and acked once its file is there; a failed download leaves it unacked, so it comes again.
 */
final class UserFileDownloadListener implements BaseAction.ProgressListener, BaseAction.DoneEndListener,
		BaseAction.FailedEndListener {
	private final IMUserMsg userMsg;
	private final DownloadTask task = new DownloadTask();

	UserFileDownloadListener(IMUserMsg userMsg) {
		this.userMsg = userMsg;
	}

	final void start() {
		boolean isPhoto = userMsg.mUserMsgType == UserMsgType.Photo;
		String fileID = userMsg.getFileID();
		boolean stored = isPhoto ? IMImagesMgr.getInstance().getPhoto(fileID).isLocalFileExist()
				: IMAudiosMgr.getInstance().getAudio(fileID).isLocalFileExist();
		if (isPhoto) {
			// A photo's message is saved and acked before its file. If that save fails, nothing is
			// posted or downloaded.
			if (!PushImUserMsg.saveReceivedMsg(userMsg)) {
				return;
			}
			DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessage", userMsg);
			if (stored) {
				DTNotificationCenter.getInstance().postNotification("IMReceiveBitmap", userMsg);
				return;
			}
			// Status 1 marks the photo as downloading, and only photos get a progress listener.
			userMsg.mStatus = 1;
			task.progressListener = this;
		} else if (stored) {
			PushImUserMsg.saveReceivedMsg(userMsg);
			return;
		}
		task.fileID = fileID;
		task.doneEndListener = this;
		task.failedEndListener = this;
		task.start();
	}

	@Override
	public final void onProgress(double percentage) {
		try {
			// The task reports 0 to 100; dividing gives the 0..1 share, so 45 becomes 0.45. The
			// notification is posted even if storing the value fails.
			userMsg.getExtraData().put("progress", percentage / 100);
		} catch (JSONException e) {
			DTLog.e("progress " + e);
		}
		DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapProgress", userMsg);
	}

	@Override
	public final void onActionDoneEnd() {
		// An audio message is saved and acked only here, after its sound is written.
		if (userMsg.mUserMsgType == UserMsgType.Photo) {
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(userMsg.getFileID());
			photo.setBuffer(task.responseBody);
			photo.saveFile();
			userMsg.mStatus = 0;
			DTNotificationCenter.getInstance().postNotification("IMReceiveBitmap", userMsg);
		} else {
			IMAudio audio = IMAudiosMgr.getInstance().getAudio(userMsg.getFileID());
			audio.mBuffer = task.responseBody;
			audio.saveFile();
			PushImUserMsg.saveReceivedMsg(userMsg);
		}
	}

	@Override
	public final void onActionFailedEnd(String error) {
		DTLog.e("file download failed: " + error);
		// Only a photo gets status -1. An audio message was not saved before its download, so
		// nothing marks it.
		if (userMsg.mUserMsgType == UserMsgType.Photo) {
			userMsg.mStatus = -1;
		}
	}
}
