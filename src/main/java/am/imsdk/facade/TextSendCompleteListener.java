/*
 * Finishes a successful text send. It swaps the stored unsent message for its sent form in the
 * chat history and saves it, updates recent contacts, and finally reports success through
 * MyselfFacade.notifySuccess with the action name sendText and the send start time. The history,
 * message, peer ID and listener are fixed at construction for one send.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class TextSendCompleteListener implements BaseAction.DoneEndListener
{
	private final IMUserChatMsgHistory	history;
	private final IMUserMsg				msg;
	private final String				toCustomUserID;
	private final IMMyself.OnActionListener		listener;
	private final long					startSendingTime;
	
	TextSendCompleteListener(IMUserChatMsgHistory history, IMUserMsg msg, String toCustomUserID, 
									IMMyself.OnActionListener listener, long startSendingTime)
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
		
		// The peer is added to recent contacts; observers are notified only after the
		// contacts file is saved.
		IMPrivateRecentContacts.getInstance().insert(this.toCustomUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());
		
		// Success is reported last, after both files are saved.
		MyselfFacade.notifySuccess(this.listener, "sendText", this.startSendingTime);
	}
}
