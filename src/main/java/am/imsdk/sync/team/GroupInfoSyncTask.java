/*
 * checkParams validates the group id and name, and parses the id into teamID. runStep handles
 * steps 1 and 2; each request gets GroupInfoSyncHandler objects, which call nextStep on an answer
 * and failWithError on a failure. onDone writes the new name and info into the cached team record,
 * saves it and posts "TeamUpdated:<id>" before calling successListener. Both listeners receive the
 * task's startTime as their timestamp.
 */
package am.imsdk.sync.team;

import am.imsdk.action.BaseAction;
import am.imsdk.command.push.SendTeamMsgCommand;
import am.imsdk.command.team.TeamSetInfoRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.group.Code;

/**
 * Commits a group's name and custom info: step 1 sets them on the server, step 2 sends the
 * IMSDKGroupInfoUpdate notice so every member reloads the group.
 */
public final class GroupInfoSyncTask extends BaseAction {
	public interface OnSuccessListener {
		void onSuccess(long aIMSyncTaskTimeStamp);
	}

	public interface OnFailureListener {
		void onFailure(long aIMSyncTaskTimeStamp, int errorCode);
	}

	public String groupID = "";
	public String groupName = "";
	public String customInfo = "";
	public OnSuccessListener successListener;
	public OnFailureListener failureListener;

	private long teamID;

	public GroupInfoSyncTask() {
		stepCount = 2;
	}

	@Override
	public final void checkParams() {
		if (!IMParamJudge.isGroupIDLegal(groupID) || !IMParamJudge.isGroupNameLegal(groupName)) {
			DTLog.w("doneWithIMSDKError!");
			// teamID is parsed only when both checks pass; on failure it stays 0.
			failInternal();
		} else {
			teamID = Long.parseLong(groupID);
		}
	}

	@Override
	public final void runStep(int stepIndex) {
		switch (stepIndex) {
		case 1: {
			TeamSetInfoRequest cmd = new TeamSetInfoRequest();
			cmd.teamID = teamID;
			cmd.teamName = groupName;
			// A null customInfo is sent as an empty string; onDone applies the same substitution,
			// so the local record matches what was sent.
			cmd.exInfo = customInfo == null ? "" : customInfo;
			// Separate handler objects are used for failure and answer, and both forward to this
			// task.
			cmd.requestCallback = new GroupInfoSyncHandler(this);
			cmd.responseListener = new GroupInfoSyncHandler(this);
			cmd.send();
		}
			break;

		case 2: {
			SendTeamMsgCommand cmd = new SendTeamMsgCommand();
			cmd.teamID = teamID;
			cmd.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupInfoUpdate;
			cmd.needPush = false;
			cmd.requestCallback = new GroupInfoSyncHandler(this);
			cmd.responseListener = new GroupInfoSyncHandler(this);
			cmd.send();
		}
			break;
		}
	}

	@Override
	public final void onDone() {
		// The local team record is written only here, after the steps have run, so the cache and
		// file are not changed while the requests are in flight.
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);
		teamInfo.mTeamName = groupName;
		teamInfo.mExInfo = customInfo == null ? "" : customInfo;
		teamInfo.saveFile();
		DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + teamID);

		if (successListener != null) {
			successListener.onSuccess(startTime);
		}
	}

	@Override
	public final void onFailed(String error) {
		if (failureListener != null) {
			// The error string is turned into a numeric code by Code.getErrCodeByErrMsg before the
			// listener is called.
			failureListener.onFailure(startTime, Code.getErrCodeByErrMsg(error));
		}
	}
}
