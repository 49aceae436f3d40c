/*
 * Failure callback for one text send: hands the caller's listener, the sendText action name, the
 * send start time and the reason to MyselfFacade.notifyFailure.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class TextSendFailedListener implements BaseAction.FailedEndListener
{
	private final IMMyself.OnActionListener	listener;
	private final long				startSendingTime;
	
	TextSendFailedListener(IMMyself.OnActionListener listener, long startSendingTime)
	{
		this.listener = listener;
		this.startSendingTime = startSendingTime;
	}
	
	@Override
	public final void onActionFailedEnd(String reason)
	{
		MyselfFacade.notifyFailure(this.listener, "sendText", this.startSendingTime, reason);
	}
}
