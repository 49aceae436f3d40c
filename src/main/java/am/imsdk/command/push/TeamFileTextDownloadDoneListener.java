package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.nio.charset.StandardCharsets;

/**
 * A long group text arrives as a file of Base64 text: once downloaded, the message holds the text
 * as a Normal (or Custom) message, is acked and announced.
 */
final class TeamFileTextDownloadDoneListener implements BaseAction.DoneEndListener {
	private final IMTeamMsg teamMsg;
	private final DownloadTask task;

	TeamFileTextDownloadDoneListener(TeamMsgDispatcher receiver, IMTeamMsg teamMsg, DownloadTask task) {
		this.teamMsg = teamMsg;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		teamMsg.mContent = DTTool.getBase64DecodedString(new String(task.responseBody, StandardCharsets.UTF_8));
		// Every type other than CustomFileText becomes Normal and is announced as group text.
		boolean custom = teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.CustomFileText;
		teamMsg.mTeamMsgType = custom ? IMTeamMsg.TeamMsgType.Custom : IMTeamMsg.TeamMsgType.Normal;
		// The team path acks before saving, whereas the one-to-one path saves first.
		TeamMsgDispatcher.sendAck(teamMsg);
		teamMsg.saveFile();
		TeamMsgDispatcher.saveReceivedMsg(teamMsg);
		DTNotificationCenter.getInstance().postNotification(
				custom ? "IMReceiveCustomMessageFromGroup" : "IMReceiveTextFromGroup", teamMsg);
	}
}
