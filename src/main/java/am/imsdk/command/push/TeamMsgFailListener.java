/*
 * Failure listener for loading a pushed team message; it receives the error string and does
 * nothing with it.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;

final class TeamMsgFailListener implements BaseAction.FailedListener {

	private TeamMsgDispatcher receiver;
	TeamMsgFailListener(TeamMsgDispatcher receiver) {
	}
	
	@Override
	public final void onActionFailed(String error) {

		// failures are ignored
	}

}
