/*
 * Sends one user message in two steps: step 1 uploads any file content, and step 2 sends a message
 * through SendUserMsgTask. Audio and Photo upload their stored bytes. For Normal, Custom and
 * CustomViewText, text longer than maxInlineLength is saved as a numbered local text file,
 * Base64-encoded and uploaded, and a separate fileMessage holding the text's key is sent in place
 * of the original. UserMsgUploadDone swaps in the server's file ID and calls nextStep. onDone and
 * onFailed record the outcome in mStatus (1 while sending, 0 once sent, -1 on failure), save it
 * and post the send-status notification. FileTextCache keeps text objects in memory, so re-keying
 * them needs no disk read.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;
import am.persist.PersistentModel;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

// 用户消息发送
public final class UserMsgSender extends BaseAction {

	/**
	 * This must be set before start, and it is the message whose status the caller sees change.
	 */
	public IMUserMsg message;

	// 超过此长度的文本先作为文件上传
	private static int maxInlineLength = 400;
	/**
	 * These are the bytes handed to the upload in step 1: audio or photo data, or the Base64 text
	 * encoded as UTF-8.
	 */
	private byte[] payload;

	public UserMsgSender() {
		// The count matches the two cases handled in runStep.
		stepCount = 2;
	}

	@Override
	public void checkParams() {
		if (message == null) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (message.mUserMsgType == null) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (message.mUserMsgType == UserMsgType.Unit) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (message.mIsRecv) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (!IMParamJudge.isCustomUserIDLegal(message.mToCustomUserID)) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else {
			// Null content becomes "" so that the length checks in runStep and onDone can call
			// length() on it.
			if (message.mContent == null) {
				message.mContent = "";
			}

			// An illegal or missing sender ID is replaced with the current user's ID; a legal one
			// is kept and compared below.
			if (!IMParamJudge.isCustomUserIDLegal(message.mFromCustomUserID)) {
				message.mFromCustomUserID = IMPrivateMyself.getInstance()
						.getCustomUserID();
			}
			if (!message.mFromCustomUserID.equals(IMPrivateMyself.getInstance()
					.getCustomUserID())) {
				DTLog.w("doneWithIMSDKError!");
				failInternal();
			} else if (message.mClientSendTime == 0) {
				DTLog.w("doneWithIMSDKError!");
				failInternal();
			}

		}
	}

	@Override
	public void start() {
		if (message == null) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else {
			super.start();
			// Status 1 marks the message as sending, and it is persisted so the stored copy shows
			// that state.
			message.mStatus = 1;
			if (!message.saveFile()) {
				DTLog.w("doneWithIMSDKError!");
				failInternal();
			}
		}
	}

	@Override
	public void runStep(int step) {
		switch (step) {
		case 1: {
			switch (message.mUserMsgType) {
			case Audio: {
				IMAudio audio = IMAudiosMgr.getInstance().getAudio(
						message.getFileID());
				// Audio must already hold its bytes in memory; unlike Photo, it has no fallback to
				// reading from disk.
				if (audio.mBuffer == null || audio.mBuffer.length == 0) {
					DTLog.w("doneWithIMSDKError!");
					failInternal();
					return;
				}
				// A local copy is written if there is none, since UserMsgUploadDone later removes
				// and re-saves it under the server ID.
				if (!audio.isLocalFileExist()) {
					audio.saveFile();
				}
				payload = audio.mBuffer;
			}
				break;
			case Photo: {
				IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
						message.getFileID());
				// When the photo has no bytes in memory, they are read from its local file, and
				// the send fails only if that read fails too.
				if (photo.getBuffer() == null || photo.getBufferLength() == 0) {
					if (!photo.readFromFile()) {
						DTLog.w("doneWithIMSDKError!");
						failInternal();
						return;
					}
				}
				if (!photo.isLocalFileExist()) {
					photo.saveFile();
				}
				payload = photo.getBuffer();
			}
				break;
			case Normal:
			case Custom: {
				// For example, a 400-character text skips the upload and goes straight to step 2
				// as is, while 401 characters takes the file path below.
				if (message.mContent.length() <= maxInlineLength) {
					nextStep();
					return;
				}
				MsgFileText fileText = FileTextCache.getInstance()
						.createFileText(message.mContent);
				fileText.saveFile();
				try {
					// Payload is the Base64 form of the text, taken as UTF-8 bytes.
					payload = DTTool
							.getBase64EncodedString(fileText.content)
							.getBytes("UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					DTLog.w("doneWithIMSDKError!");
					failInternal();
					return;
				}

				// The replacement message keeps the recipient and client send time, and its
				// content is the text's key. UserMsgUploadDone later finds the cached text through
				// this message's file ID and re-keys it to the server's ID.
				fileMessage = new IMUserMsg();
				fileMessage.mFromCustomUserID = IMPrivateMyself.getInstance()
						.getCustomUserID();
				fileMessage.mToCustomUserID = message.mToCustomUserID;
				fileMessage.mClientSendTime = message.mClientSendTime;
				if (message.mUserMsgType == UserMsgType.Normal) {
					fileMessage.mUserMsgType = UserMsgType.NormalFileText;
				} else {
					fileMessage.mUserMsgType = UserMsgType.CustomFileText;
				}
				fileMessage.mContent = fileText.key;
			}
				break;
			case CustomViewText:{
				if (message.mContent.length() <= maxInlineLength) {
					nextStep();
					return;
				}
				MsgFileText fileText = FileTextCache.getInstance()
						.createFileText(message.mContent);
				fileText.saveFile();
				try {
					payload = DTTool
							.getBase64EncodedString(fileText.content)
							.getBytes("UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					DTLog.w("doneWithIMSDKError!");
					failInternal();
					return;
				}

				fileMessage = new IMUserMsg();
				fileMessage.mFromCustomUserID = IMPrivateMyself.getInstance()
						.getCustomUserID();
				fileMessage.mToCustomUserID = message.mToCustomUserID;
				fileMessage.mClientSendTime = message.mClientSendTime;
				if (message.mUserMsgType == UserMsgType.Normal) {
					fileMessage.mUserMsgType = UserMsgType.NormalFileText;
				} else {
					fileMessage.mUserMsgType = UserMsgType.CustomViewFileText;
				}
				fileMessage.mContent = fileText.key;
			}
			break;	
			// Types with nothing to upload go straight to step 2.
			default:
				nextStep();
				return;
			}
			// This is reached only through the breaks above, each of which has set payload.
			FileUploadTask task = new FileUploadTask();
			task.failedListener = new UserMsgUploadFailListener(this);
			task.doneListener = new UserMsgUploadDone(this, task);
			// the upload's progress is the send's progress
			task.progressListener = progressListener;
			task.fileData = payload;
			task.start();
		}
			break;
		case 2: {
			// Long text sends fileMessage. For Audio and Photo, UserMsgUploadDone has already set
			// fileMessage to message itself, so it is the same object.
			SendUserMsgTask task = new SendUserMsgTask();
			if (fileMessage != null) {
				task.userMsg = fileMessage;
			} else {
				task.userMsg = message;
			}
			task.doneEndListener = new UserMsgSendDoneListener(this);
			task.failedListener = new UserMsgSendFailListener(this);
			task.start();
		}
			break;
		}
	}

	@Override
	public void onDone() {
		// For long text, the sent fileMessage is stored, and the server's message ID and send time
		// are copied onto the message the caller holds.
		if (message.mContent.length() > maxInlineLength) {
			fileMessage.mStatus = 0;
			fileMessage.saveFile();
			message.mMsgID = fileMessage.mMsgID;
			message.mServerSendTime = fileMessage.mServerSendTime;
		}

		Log.i("imsdk", "send message success ! messageID="+message.mMsgID);
		IMUserMsgsMgr.getInstance().moveUnsentUserMsgToBeSent(
				message);

		// Status 0 marks the send as finished; saving and notifying let listeners read the new
		// state.
		message.mStatus = 0;
		message.saveFile();
		DTNotificationCenter.getInstance().postNotification(
				message.getSendStatusChangedNotificationKey());
	}

	@Override
	public void onFailed(String errString) {
		// Status -1 marks a failed send, and it is saved and announced the same way as success.
		message.mStatus = -1;
		message.saveFile();
		DTNotificationCenter.getInstance().postNotification(
				message.getSendStatusChangedNotificationKey());
	}

	/**
	 * This is set in step 1 for long text, or by UserMsgUploadDone for Audio and Photo; otherwise
	 * it stays null, and step 2 sends message.
	 */
	IMUserMsg fileMessage;

	// 这里做缓存的作用是, 当修改消息key值的时候免于读磁盘.
	// 故 不做复杂的缓存机制
	static class FileTextCache {
		/**
		 * The single instance is created lazily with double-checked locking, and volatile makes
		 * the finished object visible to other threads.
		 */
		private static volatile FileTextCache instance = null;

		private FileTextCache() {
		}

		public static FileTextCache getInstance() {
			if (instance == null) {
				synchronized (FileTextCache.class) {
					if (instance == null) {
						instance = new FileTextCache();
					}
				}
			}
			return instance;
		}

		/**
		 * This raw map goes from text key to MsgFileText. Entries are never removed; moveFileText
		 * only sets the old key's value to null.
		 */
		@SuppressWarnings("rawtypes")
		private HashMap fileTexts = new HashMap();

		@SuppressWarnings("unchecked")
		public final MsgFileText getFileText(String key) {
			MsgFileText fileText = (MsgFileText) this.fileTexts
					.get(key);
			if (fileText != null) {
				if (!(fileText instanceof MsgFileText)) {
					DTLog.e("!(fileText instanceof IMFileText)");
					return null;
				}
			} else {
				fileText = new MsgFileText();
				fileText.key = key;
				fileText.readFromFile();
				this.fileTexts.put(key, fileText);
			}
			return fileText;
		}

		@SuppressWarnings("unchecked")
		public final void moveFileText(String oldKey, String newKey) {
			MsgFileText fileText = (MsgFileText) this.fileTexts
					.get(oldKey);
			if (fileText != null) {
				this.fileTexts.put(oldKey, null); // 先把旧的位置设定为null
				this.fileTexts.put(newKey, fileText);
			}
		}

		@SuppressWarnings("unchecked")
		public final MsgFileText createFileText(String fileText) {
			MsgFileText returnObject = new MsgFileText();

			for (int i = 0; i < 100000000; i++) {
				returnObject.key = String.valueOf(i);
				if (!returnObject.isLocalFileExist()) {
					break;
				}
			}
			if (returnObject.isLocalFileExist()) {
				DTLog.e("fileText.isLocalFileExist()");
				return null;
			}
			returnObject.content = fileText;
			this.fileTexts.put(returnObject.key, returnObject);
			return returnObject;
		}
	}

	/**
	 * This is a persisted message text: key names its file and content holds the text itself.
	 */
	static final class MsgFileText extends PersistentModel {
		public String key; // 这个字段,与本文本所属的消息中的fileid相对应.这样才靠谱.
		public String content; // 消息内容

		public MsgFileText() {
			super();
			this.setDirectory("IFT", 0);
			this.setDecryptedDirectory("IMFileText", 0);
		}

		@Override
		public boolean generateLocalFullPath() {
			if (this.key.length() == 0)
				return false;
			this.mLocalFileName = DTTool.getMD5String(this.key);
			this.mDecryptedLocalFileName = key;
			return true;
		}
	}
}
