/*
 * Acts as an observer for received group messages and runs checks in turn: the data must be an
 * IMTeamMsg, a group message listener must be set, the message must be a photo, and the sender's
 * custom ID and the group ID must be legal. Only then is the content handed to
 * GroupManager.groupMessageListener. Every failed check is logged except a missing listener, which
 * returns quietly.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Reports a photo message received in a group; the content is the photo's JSON
 * (fileID, width, height).
 */
final class BitmapFromGroupObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if (!(data instanceof IMTeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		if (GroupManager.groupMessageListener == null) {
			return;
		}
		final IMTeamMsg teamMsg = (IMTeamMsg) data;
		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
			return;
		}
		if (!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
			return;
		}
		final String groupID = String.valueOf(teamMsg.mTeamID);
		// A team ID of 0 is refused before the string check, since it would become groupID "0".
		if (teamMsg.mTeamID == 0 || !IMParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		GroupManager.groupMessageListener.onReceiveBitmapMessage(teamMsg.mContent, groupID, teamMsg.mFromCustomUserID, teamMsg.mServerSendTime);
	}
}
