/*
 * Compares a group's name after its info was reloaded with the name it had before, to tell
 * listeners which kind of update happened.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

/**
 * After an IMSDKGroupInfoUpdate reload: a changed name posts "GroupNameUpdated", otherwise
 * "CustomGroupInfoUpdated".
 */
final class TeamInfoLoadTaskDoneEndListener implements BaseAction.DoneEndListener {
	private final IMTeamMsg teamMsg;
	private final String oldName;

	TeamInfoLoadTaskDoneEndListener(TeamMsgDispatcher receiver, IMTeamMsg teamMsg, String oldName) {
		this.teamMsg = teamMsg;
		this.oldName = oldName;
	}

	@Override
	public final void onActionDoneEnd() {
		// The group is looked up by the message's team id as a string. If no info is found, or the
		// name is unchanged, the update counts as custom info.
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(String.valueOf(teamMsg.mTeamID));
		if (groupInfo != null && !groupInfo.getGroupName().equals(oldName)) {
			DTNotificationCenter.getInstance().postNotification("GroupNameUpdated", teamMsg);
		} else {
			DTNotificationCenter.getInstance().postNotification("CustomGroupInfoUpdated", teamMsg);
		}
	}
}
