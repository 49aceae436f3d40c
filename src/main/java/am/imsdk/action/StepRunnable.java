/*
 * Holds the step number fixed at posting time and runs that step on the main handler.
 */
package am.imsdk.action;

final class StepRunnable implements Runnable
{
	private BaseAction owner;
	private final int step;
	StepRunnable(BaseAction pOwner, int step)
	{
		owner = pOwner;
		this.step = step;
	}
	@Override
	public final void run()
	{
		// 放在队列里的任务,如果当前Action已结束,则不应再继续执行
		if (!owner.isOver())
		{
			owner.runStep(step);
		}
	}
}
