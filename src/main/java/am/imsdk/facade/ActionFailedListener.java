/*
 * Adapts a BaseAction failed-end callback to an OnActionListener, forwarding the reason text to
 * onFailure unless the listener is null.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedListener implements BaseAction.FailedEndListener
{
	private final IMMyself.OnActionListener	listener;
	
	ActionFailedListener(IMMyself.OnActionListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void onActionFailedEnd(String reason)
	{
		if (this.listener != null)
			this.listener.onFailure(reason);
	}
}
