/*
 * Posts "GroupMemberUpdated" with the stored team message once its action finishes; the dispatcher
 * uses it when someone other than the current user joined.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class GroupMemberUpdatedNotifier implements BaseAction.DoneEndListener {

	private TeamMsgDispatcher receiver;
	private final IMTeamMsg teamMsg;
	GroupMemberUpdatedNotifier(TeamMsgDispatcher receiver, final IMTeamMsg teamMsg) {
		this.teamMsg = teamMsg;
	}
	
	@Override
	public final void onActionDoneEnd() {

		DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated", this.teamMsg);
	}
	
}
