package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Forwards the failure reason; a null listener is ignored.
 */
final class ActionFailedForwarder2
  implements BaseAction.FailedListener
{
  private final IMMyself.OnActionListener listener;

  ActionFailedForwarder2(IMMyself.OnActionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onActionFailed(String failReason)
  {
    if (this.listener != null)
      this.listener.onFailure(failReason);
  }
}
