/*
 * Resends a failed message when its resend button is tapped; audio messages return at once.
 * Otherwise the unsent copy is removed from the chat's history by client send time, and the
 * history is saved. The message's file is then deleted and the list refreshed before the content
 * is sent again by type: text with 10 and ResendSendCallback, a photo bitmap with 30 and
 * BitmapSendListener, or custom text with 10 and EmptyActionListener.
 */
package imsdk.b.audio;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;

import android.view.View;

import imsdk.data.IMMyself;
import imsdk.data.custommessage.IMMyselfCustomMessage;

final class ResendClickListener implements View.OnClickListener {
	
	ChatListAdapter adapter;
	
	ResendClickListener(ChatListAdapter adapter,IMUserMsg userMsg) {
		this.adapter=adapter;
		this.msg = userMsg;
		
	}
	private final IMUserMsg msg;
	
	@Override
	public void onClick(View v) {
		// A voice message is not resent, so it stays in the history as it is.
		if (msg.mUserMsgType == IMUserMsg.UserMsgType.Audio) {
			return;
		}
		IMUserChatMsgHistory userChatMsgHistory=IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(adapter.customUserID);
		userChatMsgHistory.removeUnsentUserMsgWithClientSendTime(msg.mClientSendTime);
		userChatMsgHistory.saveFile();
		
		msg.removeFile();
		// The list is refreshed before the send starts, so the failed row disappears at once.
		adapter.notifyDataSetChanged();
		
		if (msg.mUserMsgType == IMUserMsg.UserMsgType.Normal) {
			IMMyself.sendText(msg.mContent, msg.mToCustomUserID, 10, new ResendSendCallback(this,msg));
		} else if (msg.mUserMsgType == IMUserMsg.UserMsgType.Photo) {
			String fileID=msg.getFileID();
			// The bitmap comes from the image manager, looked up by the message's file ID.
			IMImagePhoto img = IMImagesMgr.getInstance().getPhoto(fileID);
			IMMyself.sendBitmap(img.getBitmap(),msg.mToCustomUserID, 30,new BitmapSendListener(this,msg));
		}else if(msg.mUserMsgType == IMUserMsg.UserMsgType.CustomViewText){
			IMMyselfCustomMessage.sendText(true, msg.mContent, msg.mToCustomUserID, 10, new EmptyActionListener(this));
		}else if (msg.mUserMsgType == IMUserMsg.UserMsgType.Audio){
			//语音消息不重发
		}
	}
}
