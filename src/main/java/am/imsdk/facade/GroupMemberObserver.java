/*
 * Reports group membership changes. It accepts a team message whose type is new user, user removed
 * or quit, then checks the sender's custom user id, the team id, the group id string and the
 * server send time, and passes the group's current member list to onGroupMemberUpdated. Any failed
 * check is logged and ends handling, while a missing events listener ends it silently.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

final class GroupMemberObserver
  implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		if (!(data instanceof IMTeamMsg)) {
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}

		if (GroupManager.groupEventsListener == null) {
			return;
		}

		IMTeamMsg teamMsg = (IMTeamMsg)data;

		IMTeamMsg.TeamMsgType msgType = teamMsg.mTeamMsgType;
		// One callback serves all three membership types, so the listener receives the whole
		// member list rather than the single user that changed.
		if ((msgType != IMTeamMsg.TeamMsgType.IMSDKGroupNewUser) && (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupUserRemoved) && (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupQuit)) {
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupNewUser && teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupUserRemoved && teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupQuit");
			return;
		}

		boolean isValid = IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID);
		if (!isValid) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
			return;
		}

		long teamID = teamMsg.mTeamID;
		if (teamID == 0) {
			DTLog.e("teamMsg.mTeamID == 0");
			return;
		}

		String groupID = String.valueOf(teamMsg.mTeamID);
		isValid = IMParamJudge.isGroupIDLegal(groupID);
		if (!isValid) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}

		long serverSendTime = teamMsg.mServerSendTime;
		if (serverSendTime == 0) {
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}

		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
		// The member list is read through IMSDKGroup.getGroupInfo after the change message
		// arrives.
		GroupManager.groupEventsListener.onGroupMemberUpdated(groupInfo.getMemberList(), groupID, teamMsg.mServerSendTime);
	}
 }
