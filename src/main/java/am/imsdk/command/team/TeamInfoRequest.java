/*
 * Wraps a TeamUpdateTask: setTeamID writes the team into the task, and start attaches done and
 * failed callbacks to it and launches it. Both callbacks report the task's startTime, and a
 * failure turns the error text into a numeric code through Code.getErrCodeByErrMsg.
 */
package am.imsdk.command.team;

import am.imsdk.action.BaseAction;
import am.imsdk.team.TeamUpdateTask;

import imsdk.data.group.Code;

/**
 * Reloads one team's info and members (TeamUpdateTask) and reports the result with the time the
 * request started.
 */
public final class TeamInfoRequest {
	public interface OnSuccessListener {
		void onSuccess(long aIMSyncTaskTimeStamp);
	}

	public interface OnFailureListener {
		void onFailure(long aIMSyncTaskTimeStamp, int errorCode);
	}

	public OnSuccessListener successListener;
	public OnFailureListener failureListener;

	private final TeamUpdateTask task = new TeamUpdateTask();

	public final void setTeamID(long teamID) {
		task.teamId = teamID;
	}

	/**
	 * setTeamID must come first, because the task starts here. The listener fields are read only
	 * when the task reports, so a field that is null at that moment drops the result silently.
	 */
	public final void start() {
		task.doneEndListener = new BaseAction.DoneEndListener() {
			@Override
			public void onActionDoneEnd() {
				if (successListener != null) {
					successListener.onSuccess(task.startTime);
				}
			}
		};
		task.failedEndListener = new BaseAction.FailedEndListener() {
			@Override
			public void onActionFailedEnd(String error) {
				if (failureListener != null) {
					failureListener.onFailure(task.startTime, Code.getErrCodeByErrMsg(error));
				}
			}
		};
		task.start();
	}
}
