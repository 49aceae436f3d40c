package am.imsdk.action;

/**
 * Posted by start() before step 1: prepares the action and checks its parameters, unless it is
 * already over.
 */
final class StartRunnable implements Runnable
{
	private BaseAction owner;
	StartRunnable(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void run()
	{
		// Runs after start() returns. An action already over by then is neither prepared nor
		// checked.
		if (!owner.isOver())
		{
			owner.onPrepare();
			owner.checkParams();
		}
	}
}
