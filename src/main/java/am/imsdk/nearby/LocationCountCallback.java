/*
 * Counts down replies to the profile batch requests of LocationAroundTask step 3 and completes the
 * task when the last one arrives, without reading the reply body.
 */
package am.imsdk.nearby;

import org.json.JSONObject;

final class LocationCountCallback
		implements
			am.base.lib.net.cmd.NetRequest.ResponseListener
{
	private LocationAroundTask	owner	= null;

	LocationCountCallback(LocationAroundTask owner)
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
