/*
 * Counts down replies to the profile batch requests of AroundUsersTask and completes the task when
 * the last one arrives.
 */
package am.imsdk.nearby;

import org.json.JSONObject;

final class UsersCountCallback
		implements
			am.base.lib.net.cmd.NetRequest.ResponseListener
{
	private AroundUsersTask	owner	= null;

	UsersCountCallback(AroundUsersTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject body)
	{
		--owner.pendingCount;
		if (owner.pendingCount <= 0)
		{
			owner.complete();
		}
	}
}
