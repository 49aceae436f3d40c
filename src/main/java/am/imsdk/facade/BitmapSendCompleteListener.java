/*
 * Completes a successful bitmap send. It marks the pending message as sent in the chat history and
 * saves it, inserts the peer into recent contacts, then saves and broadcasts that change. Last, it
 * notifies the caller's listener and the global MyselfFacade listener with SendBitmap and the
 * start time.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class BitmapSendCompleteListener implements BaseAction.DoneEndListener
{
	private final IMUserChatMsgHistory	history;
	private final IMUserMsg				msg;
	private final String				toCustomUserID;
	private final IMMyself.OnActionProgressListener	listener;
	private final long					startSendingTime;

	BitmapSendCompleteListener(IMUserChatMsgHistory history, IMUserMsg msg, String toCustomUserID, IMMyself.OnActionProgressListener listener, long startSendingTime)
	{
		this.history = history;
		this.msg = msg;
		this.toCustomUserID = toCustomUserID;
		this.listener = listener;
		this.startSendingTime = startSendingTime;
	}

	@Override
	public final void onActionDoneEnd()
	{
		this.history.replaceUnsentUserMsgToSent(this.msg);
		this.history.saveFile();
		
		IMPrivateRecentContacts.getInstance().insert(this.toCustomUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		// The notification is posted only after saveFile, so anything reacting to it reads the
		// persisted contact list.
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());
		
		if (this.listener != null)
			this.listener.onSuccess();
		if (MyselfFacade.imMyselfListener != null)
		{
			MyselfFacade.imMyselfListener.onActionSuccess("SendBitmap", this.startSendingTime);
		}
	}
}
