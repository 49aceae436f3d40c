/*
 * Reports a failed bitmap send to the caller's progress listener and to the shared group actions
 * listener, tagging the group actions listener with "SendBitmap" and the task id.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class BitmapSendFailedCallback
  implements BaseAction.FailedEndListener
{
  private final IMMyself.OnActionProgressListener listener;
  private final long taskId;

  BitmapSendFailedCallback(IMMyself.OnActionProgressListener listener, long taskId)
  {
    this.listener = listener;
    this.taskId = taskId;
  }

  @Override
  public final void onActionFailedEnd(String failReason)
  {
    if (this.listener != null) {
      this.listener.onFailure(failReason);
    }
    // Each listener is checked for null separately, so either one may be absent.
    if (GroupManager.groupActionsListener != null)
      GroupManager.groupActionsListener.onActionFailure("SendBitmap", failReason, this.taskId);
  }
}
