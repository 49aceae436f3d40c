/*
 * Runs as a three-step BaseAction that changes one member of group mTeamID, and carries state from
 * step to step in its fields. memberUid is set in step 2, and step 3 and onDone read it, so
 * neither may run before step 2 has set it. Step 2's team request and member notice both get this
 * task in their handlers, which can record progress through the two package-private setters.
 * onDone edits the cached member list and, when the member is the current user, that user's own
 * team list, then posts a notification keyed by the team ID.
 */
package am.imsdk.teamsync;

import am.imsdk.action.BaseAction;
import am.imsdk.cmd.team.IMCmdTeamQuit;
import am.imsdk.command.push.SendTeamMsgCommand;
import am.imsdk.command.push.SendUserMsgCommand;
import am.imsdk.command.team.TeamAddMemberRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one user to a group, removes one, or (with the user's own ID and mRemoveMember) quits it.
 * Step 1 finds the member's UID; step 2 changes the team and, for another user, sends that user
 * a notice in parallel; step 3 tells the group. The local team is updated in onDone.
 */
public final class UpdateGroupMemberTask extends BaseAction {
	public long mTeamID;
	public String mCustomUserID = "";
	/** false adds the member */
	public boolean mRemoveMember;

	/**
	 * Stays 0 until step 2; step 2 fails the task when the lookup gives 0, so no command goes out
	 * with UID 0.
	 */
	long memberUid;
	/**
	 * Progress flags for step 2's two parallel requests; they are set only through
	 * setMemberUpdated and setGroupNoticeSent.
	 */
	boolean memberUpdated;
	boolean groupNoticeSent;

	public UpdateGroupMemberTask() {
		// Matches the three cases of runStep.
		stepCount = 3;
	}

	final void setGroupNoticeSent() {
		groupNoticeSent = true;
	}

	final void setMemberUpdated() {
		memberUpdated = true;
	}

	@Override
	public final void checkParams() {
		// A team ID of 0 or less, or a custom user ID that IMParamJudge rejects, fails the task
		// before any step runs.
		if (mTeamID <= 0 || !IMParamJudge.isCustomUserIDLegal(mCustomUserID)) {
			DTLog.w("doneWithIMSDKError!");
			failInternal();
		}
	}

	@Override
	public final void runStep(int stepIndex) {
		switch (stepIndex) {
		case 1:
			// The current user's UID is already held by IMPrivateMyself, so step 1 moves straight
			// on without a lookup.
			if (mCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
				nextStep();
			} else {
				lookupUid(mCustomUserID);
			}
			break;

		case 2: {
			// Step 2 checks self again because it runs as its own call; the result picks the UID
			// source, the fail handler and whether a notice is sent.
			boolean self = mCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID());
			memberUid = self ? IMPrivateMyself.getInstance().getUID() : IMUsersMgr.getInstance().getUID(mCustomUserID);
			if (memberUid == 0) {
				DTLog.w("doneWithIMSDKError!");
				failInternal();
				return;
			}

			if (mRemoveMember) {
				IMCmdTeamQuit cmd = new IMCmdTeamQuit();
				cmd.teamID = mTeamID;
				cmd.uid = memberUid;
				// Only the current user quitting gets GroupQuitFailHandler; removing or adding
				// another user uses GroupMemberFailHandler.
				cmd.requestCallback = self ? new GroupQuitFailHandler(this) : new GroupMemberFailHandler(this);
				cmd.responseListener = new TeamMemberDoneHandler(this);
				cmd.send();
			} else {
				TeamAddMemberRequest cmd = new TeamAddMemberRequest();
				cmd.teamID = mTeamID;
				cmd.uid = memberUid;
				cmd.requestCallback = new GroupMemberFailHandler(this);
				cmd.responseListener = new TeamMemberDoneHandler(this);
				cmd.send();
			}

			// The notice goes only to another user, so quitting yourself sends none; its content
			// is the team ID as text, for example "1001".
			if (!self) {
				SendUserMsgCommand notice = new SendUserMsgCommand();
				notice.uid = memberUid;
				notice.msgType = mRemoveMember ? IMUserMsg.UserMsgType.IMSDKGroupNoticeBeRemoved
						: IMUserMsg.UserMsgType.IMSDKGroupNoticeBeAdded;
				notice.content = String.valueOf(mTeamID);
				notice.needPush = false;
				notice.requestCallback = new GroupNoticeFailHandler(this);
				notice.responseListener = new GroupNoticeDoneHandler(this);
				notice.send();
			}
		}
			break;

		case 3: {
			SendTeamMsgCommand cmd = new SendTeamMsgCommand();
			cmd.teamID = mTeamID;
			// For example, with the current UID 42, removing 42 sends IMSDKGroupQuit, removing 57
			// sends IMSDKGroupUserRemoved, and any add sends IMSDKGroupNewUser.
			if (!mRemoveMember) {
				cmd.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupNewUser;
			} else if (memberUid == IMPrivateMyself.getInstance().getUID()) {
				cmd.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupQuit;
			} else {
				cmd.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupUserRemoved;
			}
			JSONObject content = new JSONObject();
			try {
				content.put("customUserID", mCustomUserID);
				content.put("uid", memberUid);
			} catch (JSONException e) {
				DTLog.w("doneWithIMSDKError!");
				failInternal();
				return;
			}
			cmd.content = content.toString();
			cmd.needPush = false;
			cmd.requestCallback = new GroupMsgFailHandler(this);
			cmd.responseListener = new GroupMsgDoneHandler(this);
			cmd.send();
		}
			break;
		}
	}

	@Override
	public final void onDone() {
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(mTeamID);
		// Works on a copy, so the team's stored list changes only through setUIDList.
		ArrayList<Long> uids = new ArrayList<Long>(teamInfo.getUIDList());
		if (mRemoveMember) {
			// Removes by value; a UID that is not in the list leaves it unchanged, and the
			// contains check below keeps an add from making a duplicate.
			uids.remove(Long.valueOf(memberUid));
		} else if (!uids.contains(memberUid)) {
			uids.add(memberUid);
		}
		teamInfo.setUIDList(uids);
		teamInfo.saveFile();

		if (memberUid == IMPrivateMyself.getInstance().getUID()) {
			if (mRemoveMember) {
				IMPrivateMyself.getInstance().removeTeam(mTeamID);
			} else {
				IMPrivateMyself.getInstance().addTeamID(mTeamID);
			}
			IMPrivateMyself.getInstance().saveFile();
		}

		// For team 1001 the name is "TeamUpdated:1001".
		DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + mTeamID);
	}
}
