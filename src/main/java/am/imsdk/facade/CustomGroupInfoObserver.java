/*
 * Turns incoming group info update messages into a custom group info callback on GroupManager's
 * shared events listener. It checks in turn the payload type, that a listener is registered, the
 * message type, the sender's custom user id, the team id, the group id string and the server send
 * time. It logs and returns at the first failed check. When all checks pass it reads the group's
 * current info and reports its custom info with the send time.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

final class CustomGroupInfoObserver implements Observer
{
    @Override
    public final void update(Observable observable, Object data)
    {
      // Payloads that are not an IMTeamMsg are logged and ignored.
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
        DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupInfoUpdate ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
        return;
      }

      boolean isValid = IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID);
      if (!isValid) {
        DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
        return;
      }

      long teamID = teamMsg.mTeamID;
      if (teamID == 0) {
        DTLog.e("teamMsg.mTeamID == 0");
        return;
      }

      // The numeric team id becomes the group id string, so team 1024 gives "1024", which is then
      // validated and used for the lookup.
      String groupID = String.valueOf(teamMsg.mTeamID);
      isValid = IMParamJudge.isGroupIDLegal(groupID);
      if (!isValid) {
        DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
        return;
      }

      long serverSendTime = teamMsg.mServerSendTime;
      if (serverSendTime == 0) {
        DTLog.e("teamMsg.mServerSendTime == 0");
        return;
      }

      IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
      GroupManager.groupEventsListener.onCustomGroupInfoUpdated(groupID, groupInfo.getCustomGroupInfo(), teamMsg.mServerSendTime);
    }
}
