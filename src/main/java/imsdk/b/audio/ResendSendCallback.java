/*
 * Reports a resent text's outcome to the adapter's send listener, if set. On failure the error
 * code is passed on, after a long toast for code "102" saying the recipient cannot yet receive it.
 * On success it reports the text, message ID and server send time of the message at index 0 of the
 * recipient's local history.
 */
package imsdk.b.audio;

import am.imsdk.model.amim.IMUserMsg;

import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

final class ResendSendCallback implements IMMyself.OnActionListener {
	
	private ResendClickListener resendHandler;
	
	ResendSendCallback(ResendClickListener resendHandler,IMUserMsg msg) {
		this.resendHandler=resendHandler;
		this.msg=msg;
	}
	private final IMUserMsg msg;
	@Override
	public void onFailure(String errorCode) {
		if("102".equals(errorCode)){
			Toast.makeText(resendHandler.adapter.mContext, "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
		}
		if(resendHandler.adapter.getSendListener()!=null){
			resendHandler.adapter.getSendListener().onSendError(errorCode);
		}
	}

	@Override
	public void onSuccess() {
		if(resendHandler.adapter.getSendListener()!=null){
			// The local history is read only when a send listener is set.
			IMChatMessage chatMsg=IMMyselfLocalChatMessageHistory.getChatMessage(msg.mToCustomUserID, 0);
			resendHandler.adapter.getSendListener().onSendTextSuccess(chatMsg.getText(), chatMsg.getMessageId(), msg.mToCustomUserID,chatMsg.getServerSendTime());
		}
	}
}
