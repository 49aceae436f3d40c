package am.imsdk.nearby;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

/**
 * Fails AroundUsersTask when its around request or one of its profile batches fails.
 */
final class AroundFailCallback implements NetRequest.RequestCallback
{
	private AroundUsersTask	owner	= null;

	AroundFailCallback(AroundUsersTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(NetRequest.RequestError error, long errorCode, JSONObject data)
	{
		// Only the error kind reaches the task; the server code and body are dropped.
		owner.failWithError(error);
	}
}
