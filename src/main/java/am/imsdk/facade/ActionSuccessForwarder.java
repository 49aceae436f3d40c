/*
 * Adapts an action's done-end callback to an IMMyself.OnActionListener by calling its onSuccess.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionSuccessForwarder
  implements BaseAction.DoneEndListener
{
  private final IMMyself.OnActionListener listener;

  ActionSuccessForwarder(IMMyself.OnActionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onActionDoneEnd()
  {
    // With no listener the completion is dropped.
    if (this.listener != null)
      this.listener.onSuccess();
  }
}
