/*
 * Runnable that delivers GroupManager's last error to a listener as a failure.
 */
package am.imsdk.facade;

import imsdk.data.IMMyself;

final class GroupLastErrorNotifier implements Runnable
{
    private final IMMyself.OnActionListener listener;

    GroupLastErrorNotifier(IMMyself.OnActionListener listener)
    {
      this.listener = listener;
    }
    @Override
    public final void run()
    {
      // lastError is read when run executes, not when the notifier is built.
      listener.onFailure(GroupManager.lastError);
    }
}
