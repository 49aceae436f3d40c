/*
 * Fails its action with Timeout; failWith ignores this once the action is over.
 */
package am.imsdk.action;

final class TimeoutTask implements Runnable
{
	private BaseAction owner;
	TimeoutTask(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void run()
	{
		owner.failWith("Timeout");
	}
}
