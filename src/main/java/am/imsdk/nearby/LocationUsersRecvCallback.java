/*
 * Passes the nearby-users reply of LocationAroundTask step 2 into loadUserLocations and then
 * starts step 3.
 */
package am.imsdk.nearby;

import org.json.JSONException;
import org.json.JSONObject;

final class LocationUsersRecvCallback
		implements
			am.base.lib.net.cmd.NetRequest.ResponseListener
{
	private LocationAroundTask	owner	= null;

	LocationUsersRecvCallback(LocationAroundTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject json) throws JSONException
	{
		owner.loadUserLocations(json);
		owner.nextStep();
	}
}
