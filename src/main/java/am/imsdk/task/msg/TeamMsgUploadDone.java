/*
 * Runs when the upload of a team message's file finishes. It re-keys the stored file under the ID
 * the server returned, puts that ID on the message to be sent, and moves the sender on with
 * nextStep. For Normal and Custom long text, the cached text is found by the file text message's
 * current file ID, reloaded from disk, moved to the new key in the cache and saved under it. For
 * Audio and Photo, the team message itself becomes the file message, and its media record loses
 * its local file and is renamed in its manager. Any missing piece, or any other type, ends the
 * sender through failInternal.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;

// 文件上传完成后, 把本地文件和消息的文件ID换成服务器返回的ID
final class TeamMsgUploadDone implements BaseAction.DoneEndListener {

	private SendTeamMsgWithFileTask sender;
	private final FileUploadTask task;

	TeamMsgUploadDone(
			SendTeamMsgWithFileTask sender,
			FileUploadTask task) {
		super();
		this.sender = sender;
		this.task = task;
	}

	@Override
	public void onActionDoneEnd() {
		switch (sender.teamMsg.mTeamMsgType) {
		case Normal:
		case Custom:
			if (sender.fileTextMsg == null) {
				DTLog.w("doneWithIMSDKError!");
				sender.failInternal();
				return;
			}
			UserMsgSender.MsgFileText fileText = UserMsgSender.FileTextCache.getInstance()
					.getFileText(sender.fileTextMsg.getFileID());
			if (fileText == null) {
				DTLog.w("doneWithIMSDKError!");
				sender.failInternal();
				return;
			}
			// This loads the stored text into the object while its key still names the old file.
			if (fileText.isLocalFileExist()) {
				fileText.readFromFile();
			} else {
				DTLog.w("doneWithIMSDKError!");
				sender.failInternal();
				return;
			}
			// The cache is moved before the key changes, because moveFileText looks the object up
			// by its old key.
			UserMsgSender.FileTextCache.getInstance().moveFileText(fileText.key, task.newFileID);
			fileText.key = task.newFileID;
			fileText.saveFile();
			break;
		case Audio:
			// Audio and Photo messages carry the file themselves, so the team message is used as
			// the file message for the shared tail below.
			sender.fileTextMsg = sender.teamMsg;
			IMAudio audio = IMAudiosMgr.getInstance().getAudio(
					sender.teamMsg.getFileID());
			audio.removeFile();
			IMAudiosMgr.getInstance().replaceClientFileID(audio.mFileID,
					task.newFileID);
			audio.mFileID = task.newFileID;
			audio.saveFile();
			break;
		case Photo:
			sender.fileTextMsg = sender.teamMsg;
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
					sender.teamMsg.getFileID());
			photo.removeFile();
			IMImagesMgr.getInstance().replacePhotoFileID(photo.mFileID,
					task.newFileID);
			photo.mFileID = task.newFileID;
			photo.saveFile();
			break;
		default:
			DTLog.w("doneWithIMSDKError!");
			sender.failInternal();
			return;
		}
		if (sender.fileTextMsg == null) {
			DTLog.w("doneWithIMSDKError!");
			sender.failInternal();
			return;
		}
		// The server ID goes on the message that will actually be sent, and then control goes back
		// to the sender.
		sender.fileTextMsg.setFileID(task.newFileID);
		sender.nextStep();
	}

}
