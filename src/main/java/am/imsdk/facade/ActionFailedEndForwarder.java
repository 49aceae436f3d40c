/*
 * Adapts an action's failed-end callback to an IMMyself.OnActionListener and passes the failure
 * reason through to its onFailure.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedEndForwarder
  implements BaseAction.FailedEndListener
{
  private final IMMyself.OnActionListener listener;

  ActionFailedEndForwarder(IMMyself.OnActionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onActionFailedEnd(String failReason)
  {
    // With no listener the failure is dropped.
    if (this.listener != null)
      this.listener.onFailure(failReason);
  }
}
