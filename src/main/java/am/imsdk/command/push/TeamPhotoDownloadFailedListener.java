/*
 * Handles a failed group photo download by setting the message's status to -1 and posting its
 * send-status key, so views can show the failure. The error text is not used.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

/**
 * Marks a group photo whose download failed.
 */
final class TeamPhotoDownloadFailedListener implements BaseAction.FailedEndListener {
	private final IMTeamMsg teamMsg;

	TeamPhotoDownloadFailedListener(TeamMsgDispatcher receiver, IMTeamMsg teamMsg) {
		this.teamMsg = teamMsg;
	}

	@Override
	public final void onActionFailedEnd(String error) {
		teamMsg.mStatus = -1;
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
	}
}
