/*
 * Completion callback for a sent user message. It marks the message as sent in the chat history
 * and saves it, records the peer in recent contacts, saves and posts the contacts notification,
 * then calls onSuccess on the optional listener. Unlike the text and bitmap variants, it keeps no
 * start time and does not notify the global MyselfFacade listener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class UserMsgSendCompleteListener implements BaseAction.DoneEndListener
{
	private final IMUserChatMsgHistory	history;
	private final IMUserMsg				userMsg;
	private final String				customUserID;
	private final IMMyself.OnActionListener		listener;
	
	UserMsgSendCompleteListener(IMUserChatMsgHistory history, IMUserMsg userMsg, String customUserID, IMMyself.OnActionListener listener)
	{
		this.history = history;
		this.userMsg = userMsg;
		this.customUserID = customUserID;
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd()
	{
		this.history.replaceUnsentUserMsgToSent(this.userMsg);
		this.history.saveFile();
		
		IMPrivateRecentContacts.getInstance().insert(this.customUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());
		
		if (this.listener != null)
			this.listener.onSuccess();
	}
}
