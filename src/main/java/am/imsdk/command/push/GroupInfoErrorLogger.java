/*
 * Failure listener for the group-info reload after an info-update message; it only logs the error
 * as a warning.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.t.DTLog;

final class GroupInfoErrorLogger implements BaseAction.FailedEndListener {

	private TeamMsgDispatcher receiver;
	GroupInfoErrorLogger(TeamMsgDispatcher receiver) {
	}
	
	@Override
	public final void onActionFailedEnd(String error) {

		DTLog.w("IMActionGroupGetInfo error=" + error);
	}

}
