package am.imsdk.nearby;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

/**
 * Fails LocationAroundTask when its around request or one of its profile batches fails.
 */
final class LocationAroundFailCallback implements NetRequest.RequestCallback
{
	private LocationAroundTask	owner	= null;

	LocationAroundFailCallback(LocationAroundTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCommonFailed(NetRequest.RequestError error, long errorCode, JSONObject data)
	{
		// Only the error kind reaches the task; the server code and response body are dropped.
		owner.failWithError(error);
	}
}
