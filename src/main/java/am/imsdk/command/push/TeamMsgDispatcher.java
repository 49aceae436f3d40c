/*
 * Receives pushed team-message commands and turns each decoded message into local state, server
 * acknowledgements and notifications. onRecvPush counts pushes, drops them while logged out and
 * hands the raw JSON to RecvTeamMsgLoadTask. dispatchTeamMsg switches on the message type. Text
 * and system messages are saved, acknowledged and applied at once. Audio, photo and file-text
 * messages may start a DownloadTask whose listeners finish the work. The branches share the
 * singleton managers for history, recent groups, team info and the current user. In most branches
 * a message whose local file already exists counts as a repeat delivery and is only acknowledged
 * again.
 */
package am.imsdk.command.push;

import am.core.network.socket.command.ImMessage;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.task.msg.RecvTeamMsgLoadTask;
import am.imsdk.teamsync.TeamInfoLoadTask;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.group.IMSDKGroup;

import org.json.JSONObject;

public final class TeamMsgDispatcher extends ImMessage {

	/**
	 * Static, so it counts pushes across all instances. It is never reset.
	 */
	private static int heartbeatCount = 0;
	
	public TeamMsgDispatcher() {
		super();
		// Binds this receiver to the team-message push command code.
		commandType = CommandType.IM_PUSH_CMD_IM_TEAM_MSG.getCode();
	}
	
	/**
	 * Acknowledges a message to the server by its message ID and team ID. A null message, a zero
	 * message ID or a zero sender UID is logged and not acknowledged.
	 */
	static void sendAck(final IMTeamMsg teamMsg) {
		
		if (null == teamMsg) {
			
			DTLog.e("teamMsg == null");
			return;
		}
		
		if (0 == teamMsg.mMsgID) {
			
			DTLog.e("teamMsg.mMsgID == 0");
			return;
		}
		
		if (0 == teamMsg.getFromUID()) {
			
			DTLog.e("teamMsg.getFromUID() == 0");
			return;
		}
		
		// 给服务端发 送Ack
		TeamMsgAckCommand ack = new TeamMsgAckCommand();
		ack.msgID = teamMsg.mMsgID;
		ack.teamID = teamMsg.mTeamID;
		ack.send();
	}
	
	/**
	 * Records an already-saved received message in its team's chat history and recent groups. The
	 * message must carry a legal sender custom ID, be marked received and have a nonzero ID, or
	 * nothing changes. It does not save the message itself, so callers call teamMsg.saveFile()
	 * first.
	 */
	static void saveReceivedMsg(final IMTeamMsg teamMsg) {
		
		if (!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)) {
			
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)" + ",teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
			return;
		}
		
		if (!teamMsg.mIsRecv) {
			
			DTLog.e("!teamMsg.mIsRecv");
			return;
		}

		if (0 == teamMsg.mMsgID) {
			
			DTLog.e("teamMsg.mMsgID == 0");
			return;
		}
		
		final IMTeamChatMsgHistory history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(teamMsg.mTeamID);
		history.insertRecvTeamMsg(teamMsg.mMsgID);
		history.mUnreadMessageCount++;
		history.saveFile();

		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey(), teamMsg);
		
		// The recent-groups entry is keyed by the team ID as a string, for example team 42 becomes
		// "42".
		IMPrivateRecentGroups.getInstance().insert(String.valueOf(teamMsg.mTeamID));
		IMPrivateRecentGroups.getInstance().saveFile();

		DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");
	}
	

	/**
	 * teamMsg must be non-null, because it is dereferenced before any check.
	 */
	final void dispatchTeamMsg(final IMTeamMsg teamMsg) {
		
		// Messages sent by the current user are acknowledged but never stored or announced.
		if (IMPrivateMyself.getInstance().getUID() == teamMsg.getFromUID()) {
			
			DTLog.e("IMPrivateMyself.getInstance().getUID() == teamMsg.getFromUID()" + ",IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
			sendAck(teamMsg);
			return;
		}
		
		DTLog.d(" onRecvGroupMsg teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
		switch (teamMsg.mTeamMsgType) {
		
		case Normal:
		case Custom:
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			// If the save fails, the method returns before acknowledging, so the message stays
			// unacknowledged.
			if (!teamMsg.saveFile()) {
				
				DTLog.e("!teamMsg.saveFile()");
				return;
			}
				
			sendAck(teamMsg);
			
			// The same history and recent-group update as saveReceivedMsg, done inline without its
			// sender and direction checks.
			final IMTeamChatMsgHistory history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(teamMsg.mTeamID);
			history.insertRecvTeamMsg(teamMsg.mMsgID);
			history.mUnreadMessageCount++;
			history.saveFile();

			DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey(), teamMsg);
			
			IMPrivateRecentGroups.getInstance().insert(teamMsg.getGroupID());
			IMPrivateRecentGroups.getInstance().saveFile();
			
			DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");
			
			// Custom messages go to the custom-message key; Normal messages go to the text key.
			DTNotificationCenter.getInstance().postNotification(teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.Custom
					? "IMReceiveCustomMessageFromGroup" : "IMReceiveTextFromGroup", teamMsg);
			
			break;
			
		case Audio:
			
			// Empty content ends the branch with no acknowledgement and no save.
			if (null == teamMsg.mContent || teamMsg.mContent.length() == 0) {
				
				DTLog.e("teamMsg.mContent == null || teamMsg.mContent.length() == 0");
				return;
			}
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			final IMAudio audio = IMAudiosMgr.getInstance().getAudio(teamMsg.getFileID());
			
			// When the audio file is already cached, no download is needed: acknowledge, save,
			// record and notify right away.
			if (audio.isLocalFileExist()) {
				
				sendAck(teamMsg);
				teamMsg.saveFile();
				
				saveReceivedMsg(teamMsg);
				DTNotificationCenter.getInstance().postNotification("IMReceiveTeamAudio", teamMsg);
				return;
			}
			
			// This branch sends no acknowledgement itself; only a done listener is attached to the
			// download.
			final DownloadTask audioDownTask = new DownloadTask();
			audioDownTask.fileID = teamMsg.getFileID();
			audioDownTask.doneListener = new TeamAudioDownloadDoneListener(this, teamMsg, audio, audioDownTask);
			audioDownTask.start();
			
			break;
			
		case Photo:
			
			if (null == teamMsg.mContent || teamMsg.mContent.length() == 0) {
				
				DTLog.e("teamMsg.mContent == null || teamMsg.mContent.length() == 0");
				return;
			}
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			final IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());
			
			// A cached photo is handled like cached audio, with the bitmap key instead.
			if (photo.isLocalFileExist()) {
				
				sendAck(teamMsg);
				teamMsg.saveFile();
				
				saveReceivedMsg(teamMsg);
				DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapFromGroup", teamMsg);
				return;
			}
			
			// An uncached photo is acknowledged, stored, recorded and announced before the
			// download starts. The progress, done and failure listeners then report the outcome
			// against the same message.
			sendAck(teamMsg);
			
			teamMsg.saveFile();
			saveReceivedMsg(teamMsg);
			
			// The status change is posted on the message's own key before the bitmap notification.
			teamMsg.mStatus = 1;
			DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
			
			DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapFromGroup", teamMsg);
			
			final DownloadTask photoDownTask = new DownloadTask();
			photoDownTask.fileID = teamMsg.getFileID();
			photoDownTask.progressListener = new TeamPhotoDownloadProgressListener(this, teamMsg);
			photoDownTask.doneEndListener = new TeamPhotoDownloadDoneListener(this, photo, teamMsg, photoDownTask);
			photoDownTask.failedEndListener = new TeamPhotoDownloadFailedListener(this, teamMsg);
			photoDownTask.start();
			
			break;
			
		case NormalFileText:
		case CustomFileText:
			
			// A file-text message needs a legal file ID. Otherwise it is dropped without an
			// acknowledgement.
			if (!IMParamJudge.isFileIDLegal(teamMsg.getFileID())) {
				
				DTLog.e("!IMParamJudge.isFileIDLegal(teamMsg.getFileID())" + ",teamMsg.getFileID()=" + teamMsg.getFileID());
				
				return;
			}
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			// This branch neither saves nor acknowledges; that is left to the attached done and
			// failure listeners.
			final DownloadTask fileTextDownTask = new DownloadTask();
			fileTextDownTask.fileID = teamMsg.getFileID();
			fileTextDownTask.doneEndListener = new TeamFileTextDownloadDoneListener(this, teamMsg, fileTextDownTask);
			fileTextDownTask.failedEndListener = new TeamFileTextDownloadFailedListener(this, teamMsg);
			fileTextDownTask.start();
			
			break;
			
		case IMSDKGroupInfoUpdate:
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			sendAck(teamMsg);
			teamMsg.saveFile();
			
			// The group name is read before the reload starts and passed to the done listener, so
			// the name from before the update stays available.
			final String oldName = IMSDKGroup.getGroupInfo(teamMsg.mTeamID + "").getGroupName();
			
			final TeamInfoLoadTask infoTask = new TeamInfoLoadTask();
			infoTask.doneEndListener = new TeamInfoLoadTaskDoneEndListener(this, teamMsg, oldName);
			infoTask.failedEndListener = new GroupInfoErrorLogger(this);
			infoTask.groupID = teamMsg.getGroupID();
			infoTask.start();
			
			break;
			
		case IMSDKGroupNewUser:
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			sendAck(teamMsg);
			
			teamMsg.saveFile();
					
			// If the current user is the one added, completion posts "AddedToGroup". Otherwise
			// completion posts "GroupMemberUpdated". Both paths reload the same group's info
			// first.
			if (teamMsg.getOperationUID() == IMPrivateMyself.getInstance().getUID()) {
				
				final TeamInfoLoadTask addedInfoTask = new TeamInfoLoadTask();
				addedInfoTask.doneEndListener = new AddedToGroupNotifier(this, teamMsg);
				addedInfoTask.failedEndListener = new GroupNewUserErrorLogger(this);
				addedInfoTask.groupID = teamMsg.getGroupID();
				addedInfoTask.start();
				
				return;
			}
			
			DTLog.d("teamMsg.getOperationUID() != IMPrivateMyself.getInstance().getUID() ," +
					"" + teamMsg.getOperationUID() + 
					"!=" + IMPrivateMyself.getInstance().getUID());
				
			final TeamInfoLoadTask task = new TeamInfoLoadTask();
			task.doneEndListener = new GroupMemberUpdatedNotifier(this, teamMsg);
			task.failedEndListener = new GroupNewUserErrorLogger(this);
			task.groupID = teamMsg.getGroupID();
			task.start();
				
			break;
			
		case IMSDKGroupUserRemoved:
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			sendAck(teamMsg);
			teamMsg.saveFile();
			
			// Removes the member given by the operation UID and saves the team info. It then posts
			// a team-specific key, for example "GroupMemberRemoved:42", plus the generic update
			// key.
			final IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID);
			teamInfo.remove(teamMsg.getOperationUID());
			teamInfo.saveFile();

			DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + teamInfo.mTeamID);
			DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated", teamMsg);
			
			break;
			
		case IMSDKGroupDeleted:
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			sendAck(teamMsg);
			teamMsg.saveFile();
			
			final IMPrivateTeamInfo deletedTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID);
			// With no team info, the message is still acknowledged and saved, but membership is
			// left unchanged and no notification is posted.
			if (null == deletedTeamInfo) {
				
				DTLog.w("teamInfo == null");
				break;
			}
			
			// The current user leaves the deleted team on both sides: removed from its member
			// list, and the team removed from the user's own team list. Each side is saved.
			deletedTeamInfo.remove(IMPrivateMyself.getInstance().getUID());
			deletedTeamInfo.saveFile();
			
			IMPrivateMyself.getInstance().removeTeam(teamMsg.mTeamID);
			IMPrivateMyself.getInstance().saveFile();
			
			DTNotificationCenter.getInstance().postNotification("GroupDeletedByUser", teamMsg);
			
			break;
			
			
		case IMSDKGroupQuit:
			
			if (teamMsg.isLocalFileExist()) {
				
				sendAck(teamMsg);
				return;
			}
			
			sendAck(teamMsg);
			teamMsg.saveFile();
			
			final IMPrivateTeamInfo quitTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID);
			// A quit removes the sender UID rather than the operation UID. The removal key carries
			// the operation custom user ID.
			quitTeamInfo.remove(teamMsg.getFromUID());
			quitTeamInfo.saveFile();
			
			DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + quitTeamInfo.mTeamID, teamMsg.getOperationCustomUserID());
			DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated", teamMsg);
			
			break;
			
		// Unknown message types are neither acknowledged nor saved.
		default:
			break;
		}
	}
	
	@Override
	public final void onRecvPush(final JSONObject recvJson) {
		
		// The count is incremented before the login check, so logged-out pushes still count: the
		// 5th, 10th and later multiples post "heartbeat".
		if (++heartbeatCount % 5 == 0) {
			
			DTNotificationCenter.getInstance().postNotification("heartbeat");
		}
		
		if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined) {
			
			return;
		}
		
		// The done listener also receives the task itself. Failures go to a listener that ignores
		// them.
		RecvTeamMsgLoadTask task = new RecvTeamMsgLoadTask();
		task.failedListener = new TeamMsgFailListener(this);
		task.doneEndListener = new RecvTeamMsgDoneEndListener(this, task);
		task.recvJson = recvJson;
		task.start();
	}
	
}
