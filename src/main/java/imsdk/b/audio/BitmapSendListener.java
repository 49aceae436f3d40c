/*
 * Reports the result of an image resend to the adapter's send listener, if one is set. On failure
 * it passes on the error code, first showing a long toast when the code is "102". On success it
 * reads the recipient's chat history entry at index 0 and passes on that entry's file ID, message
 * ID and server send time, together with the recipient. Progress callbacks are ignored.
 */
package imsdk.b.audio;

import am.imsdk.model.amim.IMUserMsg;

import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

final class BitmapSendListener implements IMMyself.OnActionProgressListener {
	private ResendClickListener holder;
	private final IMUserMsg userMsg;
	
	BitmapSendListener(ResendClickListener holder, IMUserMsg msg) {
		this.holder = holder;
		this.userMsg = msg;
	}

	@Override
	public final void onFailure(String errorCode) {
		if(errorCode != null){
			if(errorCode.equals("102")){
				Toast.makeText(holder.adapter.mContext,"对方还没有安装最近版本，暂不能收到消息" , Toast.LENGTH_LONG).show();
			}
		}
		if (holder.adapter.getSendListener() != null) {
			holder.adapter.getSendListener().onSendError(errorCode);
		}
	}

	@Override
	public final void onProgress(double totalSize) {
		
	}

	@Override
	public final void onSuccess() {
		if (holder.adapter.getSendListener() != null) {
			IMChatMessage cm = IMMyselfLocalChatMessageHistory.getChatMessage(userMsg.mToCustomUserID,0);
			holder.adapter.getSendListener().onSendBitmapSuccess(cm.getFileId(), cm.getMessageId(),userMsg.mToCustomUserID,cm.getServerSendTime());
		}
	}

}
