/*
 * Sends a team message that may carry a file, in two steps. Step 1 uploads the audio or photo
 * bytes. For Normal or Custom text longer than 400 characters, it uploads the Base64-encoded text
 * and builds a separate file-text message that holds its cache key; shorter text and all other
 * types move straight on. Step 2 sends either that file-text message or the original through a
 * SendTeamMsgTask. The original's mStatus is saved as 1 on start, -1 on failure and 0 on success,
 * and both failure and success post its send-status notification.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.io.UnsupportedEncodingException;

public final class SendTeamMsgWithFileTask extends BaseAction{

	public IMTeamMsg teamMsg;
	
	/**
	 * Set only when step 1 turns long text into an upload; when it is non-null, step 2 sends it
	 * instead of teamMsg.
	 */
	IMTeamMsg fileTextMsg;
	private byte[] fileBytes;
	
	public SendTeamMsgWithFileTask() {
		stepCount = 2;
	}

	@Override
	public final void checkParams() {
		if (teamMsg == null) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (teamMsg.mTeamMsgType == null) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.Unit) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (teamMsg.mIsRecv) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else if (!IMParamJudge.isTeamIDLegal(teamMsg.mTeamID)) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		} else {
			if (teamMsg.mContent == null) {
				teamMsg.mContent = "";
			}
			
			if (teamMsg.mClientSendTime == 0) {
				DTLog.w("doneWithIMSDKError!");
				failInternal();
			}
		}
	}

	@Override
	public final void onFailed(String msg) {
		this.teamMsg.mStatus = -1;
		this.teamMsg.saveFile();

		DTNotificationCenter.getInstance().postNotification(
				this.teamMsg.getSendStatusChangedNotificationKey());
		IMPrivateMyself.getInstance().checkIfIPAddressChanged();
	}

	/**
	 * A null message fails without starting the base action. Otherwise the message is marked with
	 * status 1 and saved after the base start call returns.
	 */
	@Override
	public final void start() {
		if (this.teamMsg == null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else {
			super.start();
			this.teamMsg.mStatus = 1;
			this.teamMsg.saveFile();
		}
	}

	/**
	 * Text longer than this many characters is sent as a file-text message, matching the
	 * 400-character inline limit in SendTeamMsgTask.
	 */
	private static int maxTextLength = 400;
	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			switch (teamMsg.mTeamMsgType) {
			case Audio:
				IMAudio audio = IMAudiosMgr.getInstance().getAudio(
						this.teamMsg.getFileID());
				// An empty in-memory buffer is reloaded from the local file, and a failed read
				// fails the task before any upload starts.
				if (audio.mBuffer == null || audio.mBuffer.length == 0) {
					if (!audio.readFromFile()) {
						DTLog.w("doneWithIMSDKError!");
						failInternal();
						break;
					}
				}
				
				// The audio is saved locally only when no local file exists yet.
				if (audio.isLocalFileExist()) {
					//do nothing
				} else {
					audio.saveFile();
				}
				
				this.fileBytes = audio.mBuffer;
				
				FileUploadTask audioUploadTask = new FileUploadTask();
				audioUploadTask.failedEndListener = new TeamMsgUploadFailListener(this);
				audioUploadTask.doneEndListener = new TeamMsgUploadDone(this, audioUploadTask);
				audioUploadTask.fileData = this.fileBytes;
				audioUploadTask.start();
				break;

			case Photo:
				IMImagePhoto photo = IMImagesMgr.getInstance()
						.getPhoto(this.teamMsg.getFileID());
				if (photo.getBuffer() == null || photo.getBufferLength() == 0) {
					if (!photo.readFromFile()) {
						DTLog.w("doneWithIMSDKError!");
						failInternal();
						break;
					}
				}
				
				if (photo.isLocalFileExist()) {
				} else {
					photo.saveFile();
				}

				this.fileBytes = photo.getBuffer();
				
				FileUploadTask imageUploadTask = new FileUploadTask();
				imageUploadTask.failedEndListener = new TeamMsgUploadFailListener(this);
				imageUploadTask.doneEndListener = new TeamMsgUploadDone(this,
						imageUploadTask);
				imageUploadTask.fileData = this.fileBytes;
				imageUploadTask.start();
				break;

			case Normal:
			case Custom:
				// Text of up to 400 characters needs no upload and goes straight to step 2. For
				// example, 400 characters are sent inline, while 401 go as a file.
				if (teamMsg.mContent.length() <= maxTextLength) {
					nextStep();
					break;
				}
				
				// long text is uploaded as a file and sent as a file-text message
				final UserMsgSender.MsgFileText fileText = UserMsgSender.FileTextCache.getInstance().createFileText(this.teamMsg.mContent);
				fileText.saveFile();
				
				
				try {
					// The upload body is the Base64 form of the cached file-text content, encoded
					// as UTF-8 bytes.
					this.fileBytes = DTTool.getBase64EncodedString(fileText.content).getBytes("UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					DTLog.w("doneWithIMSDKError!");
					failInternal();
					break;
				}
				
				fileTextMsg = new IMTeamMsg();
				fileTextMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				fileTextMsg.mTeamID = this.teamMsg.mTeamID;
				fileTextMsg.mClientSendTime = this.teamMsg.mClientSendTime;
				// Normal becomes NormalFileText and Custom becomes CustomFileText. The sent
				// content is the cache key, not the text itself.
				if (this.teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.Normal)
					fileTextMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.NormalFileText;
				else
					fileTextMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.CustomFileText;
				
				fileTextMsg.mContent = fileText.key;
				
				FileUploadTask textUploadTask = new FileUploadTask();
				textUploadTask.failedEndListener = new TeamMsgUploadFailListener(this);
				textUploadTask.doneEndListener = new TeamMsgUploadDone(this,
						textUploadTask);
				textUploadTask.fileData = this.fileBytes;
				textUploadTask.start();
				break;

			// Other message types have nothing to upload.
			default:
				this.nextStep();
			}
			break;
		case 2:
			SendTeamMsgTask task = new SendTeamMsgTask();
			if (fileTextMsg != null)
				task.teamMsg = fileTextMsg;
			else
				task.teamMsg = this.teamMsg;
			
			task.doneEndListener = new TeamMsgSendDoneListener(this);
			task.failedEndListener = new TeamMsgSendFailListener(this);
			task.start();
			break;
		}
	}

	@Override
	public final void onDone() {
		// This uses the same length rule as step 1. A long text was actually sent as fileTextMsg,
		// so that message is saved with status 0, and its server message ID and server send time
		// are copied onto the original.
		if (teamMsg.mContent.length() > maxTextLength) {
			fileTextMsg.mStatus = 0;
			fileTextMsg.saveFile();
			
			teamMsg.mMsgID = fileTextMsg.mMsgID;
			teamMsg.mServerSendTime = fileTextMsg.mServerSendTime;
		}
		
		// The original moves from unsent to sent in IMTeamMsgsMgr and is saved with status 0
		// before the status notification is posted.
		IMTeamMsgsMgr.getInstance().moveUnsentTeamMsgToBeSent(this.teamMsg);
		this.teamMsg.mStatus = 0;
		this.teamMsg.saveFile();
		DTNotificationCenter.getInstance().postNotification(
				this.teamMsg.getSendStatusChangedNotificationKey());
	}
	
}
