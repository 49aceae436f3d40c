/*
 * Reports a failed bitmap send twice: to the per-call progress listener's onFailure, and to the
 * global MyselfFacade listener as a SendBitmap failure with the same reason and start time. Either
 * listener may be null and is then skipped.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class BitmapSendFailedListener implements BaseAction.FailedEndListener
{
	private final IMMyself.OnActionProgressListener	listener;
	private final long						startSendingTime;

	BitmapSendFailedListener(IMMyself.OnActionProgressListener listener, long startSendingTime)
	{
		this.listener = listener;
		this.startSendingTime = startSendingTime;
	}

	@Override
	public final void onActionFailedEnd(String reason)
	{
		if (this.listener != null)
		{
			this.listener.onFailure(reason);
		}

		if (MyselfFacade.imMyselfListener != null)
		{
			MyselfFacade.imMyselfListener.onActionFailure("SendBitmap", reason, this.startSendingTime);
		}
	}
}
