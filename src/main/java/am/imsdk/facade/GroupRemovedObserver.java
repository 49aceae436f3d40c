/*
 * Turns a removed-from-group notification into a call on the shared group events listener. The
 * update validates the payload step by step, logging and dropping anything malformed: it must be a
 * user message of the removal type with a legal sender, a legal group ID carried in the content,
 * and a nonzero server time.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class GroupRemovedObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if(!(data instanceof IMUserMsg)) {
			DTLog.e("!(data instanceof IMUserMsg)");
			return;
		}
		
		// With no listener registered, the message is dropped silently, without logging.
		if(GroupManager.groupEventsListener == null) {
			return;
		}
		
		final IMUserMsg userMsg = (IMUserMsg)data;
		if(userMsg.mUserMsgType != IMUserMsg.UserMsgType.IMSDKGroupNoticeBeRemoved) {
			DTLog.e("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved,userMsg.mUserMsgType=" + userMsg.mUserMsgType);
			return;
		}
		
		if(!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID),userMsg.mFromCustomUserID=" + userMsg.mFromCustomUserID);
			return;
		}

		if(userMsg.mContent.length() == 0) {
			DTLog.e("userMsg.mContent.length() == 0");
			return;
		}

		final String groupID = userMsg.mContent;
		if(!IMParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		if(userMsg.mServerSendTime == 0) {
			DTLog.e("userMsg.mServerSendTime == 0");
			return;
		}

		GroupManager.groupEventsListener.onRemovedFromGroup(groupID, userMsg.mFromCustomUserID, userMsg.mServerSendTime);
	}
}
