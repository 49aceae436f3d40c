package am.imsdk.facade;

import imsdk.data.IMMyself;

/**
 * Posted as a Runnable to report GroupManager.lastError as read at run time, not at construction.
 */
final class FailureNotifierL implements Runnable
{
    private final IMMyself.OnActionListener pp;

    FailureNotifierL(IMMyself.OnActionListener listener)
    {
      pp = listener;
    }
    @Override
    public final void run()
    {
      // Listener must be non-null; there is no check.
      pp.onFailure(GroupManager.lastError);
    }
}
