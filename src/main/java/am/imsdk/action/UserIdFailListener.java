/*
 * Handles a failed custom user id lookup: error code 102 fails with a does-not-exist message, and
 * every other code goes through failWithError.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class UserIdFailListener implements NetRequest.RequestCallback
{
	private BaseAction owner;
	UserIdFailListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onCommonFailed(NetRequest.RequestError error, long errorCode,
			JSONObject data)
	{
		if (errorCode == 102)
		{
			owner.failWith("CustomUserID don't Exist");
		} 
		else
		{
			owner.failWithError(error);
		}
	}
}
