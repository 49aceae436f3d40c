/*
 * Holds one shared list of running actions and the logged-in uid. Actions add themselves on start
 * and remove themselves when they end, and a change of the uid from nonzero to zero fails those
 * still running.
 */
package am.imsdk.action;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

public final class ActionManager
{
	private volatile static ActionManager instance = null;

	public static ActionManager getInstance()
	{
		synchronized (ActionManager.class)
		{
			if (instance == null)
			{
				instance = new ActionManager();
			}
		}

		return instance;
	}

	private static void resetInstance()
	{
		synchronized (ActionManager.class)
		{
			instance = new ActionManager();
		}
	}

	private ArrayList mActionsList = new ArrayList();
	private long uid = IMPrivateMyself.getInstance().getUID();

	public final void setUid(long putUid)
	{
		// Only a nonzero-to-zero change fails actions: with uid 12345, setUid(0) fails them, while
		// a repeated setUid(0) does not.
		if (putUid == 0 && putUid != this.uid)
		{
			// Walks backwards because failWith removes each action from this same list.
			for (int i = mActionsList.size() - 1; i >= 0; --i)
			{
				BaseAction a = (BaseAction) mActionsList.get(i);
				if (!a.isOver())
				{
					a.failWith("User Logout");
				}
			}
		}
		this.uid = putUid;
	}

	private ActionManager()
	{
		super();
	}

	public final void addAction(BaseAction action)
	{
		if (this.mActionsList.contains(action))
		{
			DTLog.e("mActionsList.contains(action)");
			return;
		}
		this.mActionsList.add(action);
	}

	public final void removeAction(BaseAction action)
	{
		if (!this.mActionsList.contains(action))
		{
			DTLog.e("!mActionsList.contains(action)");
			return;
		}
		this.mActionsList.remove(action);
	}
}
