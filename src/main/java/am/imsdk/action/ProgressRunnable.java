/*
 * Carries a progress value posted from another thread and passes it to the listener only if the
 * action is still running.
 */
package am.imsdk.action;

final class ProgressRunnable implements Runnable
{
	private BaseAction owner;
	private final double percent;
	ProgressRunnable(BaseAction pOwner, double pPercent)
	{
		owner = pOwner;
		percent = pPercent;
	}
	@Override
	public final void run()
	{
		if ((!(owner.over)))
		{
			if (owner.progressListener != null)
			{
				owner.progressListener.onProgress(percent);
			}
		}
	}
}
