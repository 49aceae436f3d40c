package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

/**
 * Logs a long group text that could not be downloaded; it stays unacked, so it is pushed again.
 */
final class TeamFileTextDownloadFailedListener implements BaseAction.FailedEndListener {
	private final IMTeamMsg teamMsg;

	TeamFileTextDownloadFailedListener(TeamMsgDispatcher receiver, IMTeamMsg teamMsg) {
		this.teamMsg = teamMsg;
	}

	@Override
	public final void onActionFailedEnd(String error) {
		// Only logs, so the message is neither saved nor acked and the server can push it again.
		DTLog.w("file text download failed, msgID=" + teamMsg.mMsgID + " error=" + error);
	}
}
