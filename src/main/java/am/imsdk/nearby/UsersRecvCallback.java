/*
 * Passes the page reply of AroundUsersTask step 1 into loadUserLocations and then starts step 2.
 */
package am.imsdk.nearby;

import org.json.JSONException;
import org.json.JSONObject;

final class UsersRecvCallback
		implements
			am.base.lib.net.cmd.NetRequest.ResponseListener
{
	private AroundUsersTask	owner	= null;

	UsersRecvCallback(AroundUsersTask owner)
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
