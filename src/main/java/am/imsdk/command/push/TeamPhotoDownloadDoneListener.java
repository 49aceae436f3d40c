/*
 * Receives the bytes of a group photo download, stores them in the photo record and updates the
 * message's status.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.t.DTNotificationCenter;

/**
 * Stores a downloaded group photo and marks its message received.
 */
final class TeamPhotoDownloadDoneListener implements BaseAction.DoneEndListener {
	private final IMImagePhoto photo;
	private final IMTeamMsg teamMsg;
	private final DownloadTask task;

	TeamPhotoDownloadDoneListener(TeamMsgDispatcher receiver, IMImagePhoto photo, IMTeamMsg teamMsg, DownloadTask task) {
		this.photo = photo;
		this.teamMsg = teamMsg;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		photo.setBuffer(task.responseBody);
		photo.saveFile();
		// Status 0 is the arrived state; the failure listener sets -1 instead. Views learn of the
		// change through the message's send-status key, which is posted without a payload.
		teamMsg.mStatus = 0;
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
	}
}
