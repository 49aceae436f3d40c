/*
 * Holds the message, its audio record and the download task, and on completion moves the task's
 * response bytes into the audio record.
 */
package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.t.DTNotificationCenter;

/**
 * Stores a downloaded group voice message, then acks and announces it.
 */
final class TeamAudioDownloadDoneListener implements BaseAction.DoneListener {
	private final IMTeamMsg teamMsg;
	private final IMAudio audio;
	private final DownloadTask task;

	TeamAudioDownloadDoneListener(TeamMsgDispatcher receiver, IMTeamMsg teamMsg, IMAudio audio, DownloadTask task) {
		this.teamMsg = teamMsg;
		this.audio = audio;
		this.task = task;
	}

	@Override
	public final void onDone() {
		// The audio file is written before the ack is sent and before the message is saved and
		// passed to TeamMsgDispatcher.saveReceivedMsg. As a result, listeners of
		// "IMReceiveTeamAudio" find the sound already stored.
		audio.mBuffer = task.responseBody;
		audio.saveFile();
		TeamMsgDispatcher.sendAck(teamMsg);
		teamMsg.saveFile();
		TeamMsgDispatcher.saveReceivedMsg(teamMsg);
		DTNotificationCenter.getInstance().postNotification("IMReceiveTeamAudio", teamMsg);
	}
}
