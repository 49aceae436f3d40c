/*
 * Adapts a BaseAction done-end callback to an OnActionListener, calling onSuccess when the action
 * finishes; a null listener is ignored.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionDoneListener implements BaseAction.DoneEndListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionDoneListener(IMMyself.OnActionListener listener)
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
