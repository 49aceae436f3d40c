/*
 * Posts the "AddedToGroup" notification with the team message it was built with once its action
 * finishes; the dispatcher uses it when the current user is the one added.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class AddedToGroupNotifier implements BaseAction.DoneEndListener {
	
	private TeamMsgDispatcher receiver;
	private final IMTeamMsg teamMsg;
	AddedToGroupNotifier(TeamMsgDispatcher receiver, final IMTeamMsg teamMsg) {
		this.teamMsg = teamMsg;
	}
	
	@Override
	public final void onActionDoneEnd() {

		DTNotificationCenter.getInstance().postNotification("AddedToGroup", this.teamMsg);
	}
	
}
