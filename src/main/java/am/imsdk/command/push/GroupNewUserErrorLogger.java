/*
 * Failure listener for the team-info load after a new-member message; it only logs the error
 * string as a warning.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.t.DTLog;

final class GroupNewUserErrorLogger implements BaseAction.FailedEndListener {

	private TeamMsgDispatcher receiver;
	GroupNewUserErrorLogger(TeamMsgDispatcher receiver) {
	}
	
	@Override
	public final void onActionFailedEnd(String error) {

		DTLog.w("IMActionGroupGetInfo error=" + error);
	}
	
}
