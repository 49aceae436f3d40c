/*
 * Acts as an observer for group notices. It requires IMTeamMsg data, a set group events listener,
 * type IMSDKGroupDeleted and a nonzero, legal group ID. It then passes the group ID, the sender's
 * custom user ID and the server time to onGroupDeletedByUser.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Reports a group dismissed by its owner, from the IMSDKGroupDeleted notice.
 */
final class GroupDeletedObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if (!(data instanceof IMTeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		// Unlike the other checks, a missing listener returns without a log line.
		if (GroupManager.groupEventsListener == null) {
			return;
		}
		final IMTeamMsg teamMsg = (IMTeamMsg) data;
		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupDeleted) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupDeleted,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
			return;
		}
		final String groupID = String.valueOf(teamMsg.mTeamID);
		if (teamMsg.mTeamID == 0 || !IMParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		GroupManager.groupEventsListener.onGroupDeletedByUser(groupID, teamMsg.mFromCustomUserID, teamMsg.mServerSendTime);
	}
}
