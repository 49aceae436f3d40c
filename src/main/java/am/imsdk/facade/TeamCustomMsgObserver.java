/*
 * Delivers an incoming custom team message to the shared group message listener. Each check logs
 * and drops the message if it fails: the payload must be a custom team message with a legal
 * sender, a nonzero team ID and a nonzero server time.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class TeamCustomMsgObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof IMTeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}

		if(GroupManager.groupMessageListener == null) {
			return;
		}

		final IMTeamMsg teamMsg = (IMTeamMsg)data;
		if(teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Custom) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Custom,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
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

		// The numeric team ID becomes the string group ID given to the listener, e.g. 1024 becomes
		// "1024", and is then checked again as text.
		final String groupID = String.valueOf(teamMsg.mTeamID);
		if(!IMParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}

		if(teamMsg.mServerSendTime == 0) {
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}

		GroupManager.groupMessageListener.onReceiveCustomMessage(teamMsg.mContent, groupID, teamMsg.mFromCustomUserID, teamMsg.mServerSendTime);
	}
}
