/*
 * Forwards action progress to an IMMyself.OnActionProgressListener after dividing it by 100.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ProgressForwarder
  implements BaseAction.ProgressListener
{
  private final IMMyself.OnActionProgressListener listener;

  ProgressForwarder(IMMyself.OnActionProgressListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onProgress(double progress)
  {
    // For example, 25 becomes 0.25; a null listener skips the call.
    if (this.listener != null)
      this.listener.onProgress(progress / 100.0D);
  }
}
