package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Rescales progress from a percentage to a fraction.
 */
final class ProgressForwarder
  implements BaseAction.ProgressListener
{
  private final IMMyself.OnActionProgressListener listener2;

  ProgressForwarder(IMMyself.OnActionProgressListener listener)
  {
    this.listener2 = listener;
  }

  @Override
  public final void onProgress(double process)
  {
    if (this.listener2 != null)
      this.listener2.onProgress(process / 100.0D);
  }
}
