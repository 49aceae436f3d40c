/*
 * Runs when the upload of a user message's file finishes. It re-keys the stored file under the ID
 * the server returned, puts that ID on the message to be sent, and calls the sender's nextStep.
 * For Normal, Custom and CustomViewText long text, the cached text is found by fileMessage's file
 * ID, its old local file is removed, and it is moved in the cache and saved under the new key. For
 * Audio and Photo, the original message becomes fileMessage, and its media record loses its local
 * file and is renamed in its manager. Any missing piece, or any other type, ends the sender
 * through failInternal.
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
final class UserMsgUploadDone implements BaseAction.DoneListener {

	private UserMsgSender sender;
	private final FileUploadTask task;

	UserMsgUploadDone(UserMsgSender sender, FileUploadTask task) {
		super();
		this.sender = sender;
		this.task = task;
	}

	@Override
	public void onDone() {
		switch (sender.message.mUserMsgType) {
		case Normal:
		case Custom:
		case CustomViewText:
			if (sender.fileMessage == null) {
				DTLog.w("doneWithIMSDKError!");
				sender.failInternal();
				return;
			}
			 UserMsgSender.MsgFileText fileText = UserMsgSender.FileTextCache
					.getInstance().getFileText(sender.fileMessage.getFileID());
			if (fileText == null) {
				DTLog.w("doneWithIMSDKError!");
				sender.failInternal();
				return;
			}
			// If no local file exists for the old key, the send fails instead of re-keying.
			if (fileText.isLocalFileExist()) {
				fileText.removeFile();
			} else {
				DTLog.w("doneWithIMSDKError!");
				sender.failInternal();
				return;
			}
			 // The cache is moved before the key changes, because moveFileText looks the object up
			 // by its old key.
			 UserMsgSender.FileTextCache.getInstance()
					.moveFileText(fileText.key, task.newFileID);
			fileText.key = task.newFileID;
			fileText.saveFile();
			break;
		case Audio:
			// Audio and Photo messages carry the file themselves, so step 2 then sends the
			// original message.
			sender.fileMessage = sender.message;
			IMAudio audio = IMAudiosMgr.getInstance().getAudio(
					sender.message.getFileID());
			audio.removeFile();
			IMAudiosMgr.getInstance().replaceClientFileID(audio.mFileID,
					task.newFileID);
			audio.mFileID = task.newFileID;
			audio.saveFile();
			break;
		case Photo:
			sender.fileMessage = sender.message;
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
					sender.message.getFileID());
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
		if (sender.fileMessage == null) {
			DTLog.w("doneWithIMSDKError!");
			sender.failInternal();
			return;
		}
		// The server ID goes on the message step 2 will send, and then control goes back to the
		// sender.
		sender.fileMessage.setFileID(task.newFileID);
		sender.nextStep();
	}

	
}
