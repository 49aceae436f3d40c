/*
 * Writes each progress value into the message's extra data under "progress", then posts the
 * message's send-status key so views can redraw.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;

/**
 * Keeps a group photo's download progress on the message and tells its views.
 */
final class TeamPhotoDownloadProgressListener implements BaseAction.ProgressListener {
	private final IMTeamMsg teamMsg;

	TeamPhotoDownloadProgressListener(TeamMsgDispatcher receiver, IMTeamMsg teamMsg) {
		this.teamMsg = teamMsg;
	}

	@Override
	public final void onProgress(double percentage) {
		try {
			teamMsg.getExtraData().put("progress", percentage);
		} catch (JSONException e) {
			return;
		}
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
	}
}
