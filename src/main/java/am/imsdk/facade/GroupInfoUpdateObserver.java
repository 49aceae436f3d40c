/*
 * Reports group name changes. For an incoming group info update message it validates the payload
 * type, the registered events listener, the message type, the sender's custom user id, the team
 * id, the group id string and the server send time, and it logs and stops at the first failure. If
 * all checks pass it looks up the group's info and passes its name and the send time to
 * onGroupNameUpdated.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

final class GroupInfoUpdateObserver implements Observer
{
    @Override
    public final void update(Observable observable, Object data)
    {
      if (!(data instanceof IMTeamMsg)) {
        DTLog.e("!(data instanceof IMTeamMsg)");
        return;
      }

      // With no events listener registered the message is dropped without logging.
      if (GroupManager.groupEventsListener == null) {
        return;
        }

      IMTeamMsg teamMsg = (IMTeamMsg)data;

      IMTeamMsg.TeamMsgType msgType = teamMsg.mTeamMsgType;
      if (msgType != IMTeamMsg.TeamMsgType.IMSDKGroupInfoUpdate) {
        DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupInfoUpdate,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
        return;
      }

      boolean isValid = IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID);
      if (!isValid) {
        DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
        return;
      }

      if (teamMsg.mTeamID == 0) {
        DTLog.e("teamMsg.mTeamID == 0");
        return;
      }

      String groupID = String.valueOf(teamMsg.mTeamID);
      isValid = IMParamJudge.isGroupIDLegal(groupID);
      if (!isValid) {
        DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
        return;
      }

      if (teamMsg.mServerSendTime == 0) {
        DTLog.e("teamMsg.mServerSendTime == 0");
        return;
      }

      IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
      // The name is read through IMSDKGroup.getGroupInfo, not from the message fields.
      GroupManager.groupEventsListener.onGroupNameUpdated(groupID, groupInfo.getGroupName(), teamMsg.mServerSendTime);
    }
}
