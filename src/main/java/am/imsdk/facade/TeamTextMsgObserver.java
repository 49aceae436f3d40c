/*
 * Delivers an incoming normal team text message to the shared group message listener, passing the
 * content as text.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class TeamTextMsgObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof IMTeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		
		// No listener means nothing to deliver, so the message is skipped without a log entry.
		if(GroupManager.groupMessageListener == null) {
			return;
		}
		
		final IMTeamMsg teamMsg = (IMTeamMsg)data;
		// Any message type other than Normal is logged and dropped.
		if(teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Normal) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Normal,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
			return;
		}
		
		if(!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
			return;
		}
		
		if(teamMsg.mTeamID == 0) {
			DTLog.e("teamMsg.mTeamID == 0");
			return;
		}
		
		// The team ID is turned into its decimal string to form the group ID, e.g. 77 gives "77".
		final String groupID = String.valueOf(teamMsg.mTeamID);
		if(!IMParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		if(teamMsg.mServerSendTime == 0) {
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}
		
		GroupManager.groupMessageListener.onReceiveText(teamMsg.mContent, groupID, teamMsg.mFromCustomUserID, teamMsg.mServerSendTime);
	}
}
