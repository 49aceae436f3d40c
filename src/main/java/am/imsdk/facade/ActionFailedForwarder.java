/*
 * Bridges BaseAction failure notifications to an OnActionListener, passing the failure reason
 * string through unchanged; a null listener makes the callback do nothing.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * 
 * 接收到一个action失败，然后回调OnActionListener的onFailure
 * 
 */
final class ActionFailedForwarder implements BaseAction.FailedEndListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionFailedForwarder(IMMyself.OnActionListener listener)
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
