package am.imsdk.facade;

import am.imsdk.model.IMAudioSender;

import imsdk.data.IMMyself;

/**
 * Reports audio send results for one task through GroupManager.
 */
final class AudioSendListener2
  implements IMAudioSender.OnAudioSenderListener
{
  private final IMMyself.OnActionListener pp;
  private final long taskId;

  AudioSendListener2(IMMyself.OnActionListener listener, long taskId)
  {
    this.pp = listener;
    this.taskId = taskId;
  }

  @Override
  public final void onRecordSuccess()
  {
  }

  @Override
  public final void onRecordFailure(String failReason)
  {
    // Uses GroupManager's last error, not the failReason passed in.
    GroupManager.notifyLastErrorFailure(this.pp, "SendAudioToGroup", this.taskId);
  }

  @Override
  public final void onSendSuccess()
  {
    GroupManager.notifySuccess(this.pp, "SendAudioToGroup", this.taskId);
  }

  @Override
  public final void onSendFailure(String failReason)
  {
    GroupManager.notifyLastErrorFailure(this.pp, "SendAudioToGroup", this.taskId);
  }
}
