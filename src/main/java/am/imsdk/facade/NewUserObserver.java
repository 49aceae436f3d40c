/*
 * Calls onAddedToGroup on the group events listener for an incoming group new user message. The
 * checks run in order: payload type, registered listener, message type, sender custom user id,
 * group id string and server send time. Each failed check is logged and ends handling.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class NewUserObserver implements Observer
{
    @Override
    public final void update(Observable observable, Object data)
    {
      if (!(data instanceof IMTeamMsg)) {
        // This case is logged as a warning, while the other failed checks log as errors.
        DTLog.w("!(data instanceof IMTeamMsg)");
        return;
      }

      if (GroupManager.groupEventsListener == null) {
        return;
       }

      IMTeamMsg teamMsg = (IMTeamMsg)data;

      IMTeamMsg.TeamMsgType msgType = teamMsg.mTeamMsgType;
      if (msgType != IMTeamMsg.TeamMsgType.IMSDKGroupNewUser) {
        DTLog.e("userMsg.mTeamMsgType != TeamMsgType.IMSDKGroupNewUser,userMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
        return;
      }

      boolean isValid = IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID);
      if (!isValid) {
        DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID),userMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
        return;
      }

      // Unlike the other group observers there is no separate zero team id check; the id goes
      // straight to isGroupIDLegal as a string.
      long teamID = teamMsg.mTeamID;
      String groupID = String.valueOf(teamID);
      isValid = IMParamJudge.isGroupIDLegal(groupID);
      if (!isValid) {
        DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
        return;
      }

      if (teamMsg.mServerSendTime == 0) {
        DTLog.e("userMsg.mServerSendTime == 0");
        return;
      }

      GroupManager.groupEventsListener.onAddedToGroup(groupID, teamMsg.mServerSendTime);
    }
  }
