/*
 * Relays audio sender results for a group send through GroupManager's notify helpers, tagged with
 * "SendAudioToGroup" and the task id.
 */
package am.imsdk.facade;

import am.imsdk.model.IMAudioSender;

import imsdk.data.IMMyself;

final class GroupAudioSendListener
  implements IMAudioSender.OnAudioSenderListener
{
  private final IMMyself.OnActionListener listener;
  private final long taskId;

  GroupAudioSendListener(IMMyself.OnActionListener listener, long taskId)
  {
    this.listener = listener;
    this.taskId = taskId;
  }

  /**
   * Recording success needs no report; only the send outcome is reported as success.
   */
  @Override
  public final void onRecordSuccess()
  {
  }

  @Override
  public final void onRecordFailure(String failReason)
  {
    // Both record and send failures report GroupManager's last error rather than the reason passed
    // in.
    GroupManager.notifyLastErrorFailure(this.listener, "SendAudioToGroup", this.taskId);
  }

  @Override
  public final void onSendSuccess()
  {
    GroupManager.notifySuccess(this.listener, "SendAudioToGroup", this.taskId);
  }

  @Override
  public final void onSendFailure(String failReason)
  {
    GroupManager.notifyLastErrorFailure(this.listener, "SendAudioToGroup", this.taskId);
  }
}
