/*
 * Wraps an optional OnActionListener for use as a BaseAction done-end callback; when no listener
 * was given, the completion is dropped without any call.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * 
 * 当收到action成功的时候,回调OnActionListener的onSuccess
 * 
 */
final class ActionDoneNotifier implements BaseAction.DoneEndListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionDoneNotifier(IMMyself.OnActionListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd()
	{
		if (this.listener != null)
			this.listener.onSuccess();
	}
	
}
