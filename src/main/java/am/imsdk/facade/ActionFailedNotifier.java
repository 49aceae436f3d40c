/*
 * Wraps an optional OnActionListener as a BaseAction failed-end callback; the reason string
 * reaches onFailure unchanged, and nothing happens when no listener was given.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * 
 * 当收到action失败的时候,回调OnActionListener的onFailure
 * 
 */
final class ActionFailedNotifier implements BaseAction.FailedEndListener
{
	private final IMMyself.OnActionListener	listener;
	
	ActionFailedNotifier(IMMyself.OnActionListener listener)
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
