/*
 * Decides from the app info reply whether customer services need syncing. A missing or zero csver,
 * or one equal to the stored version, completes the action; any other value is kept in csVersion
 * and moves the action to step 2.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.model.IMAppSettings;

import org.json.JSONException;
import org.json.JSONObject;

final class CustomerServiceVersionDoneListener implements NetRequest.ResponseListener
{
	private CustomerServiceSyncAction owner;
	CustomerServiceVersionDoneListener(CustomerServiceSyncAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body) throws JSONException
	{
		if (!(body.has("csver")))
		{
			owner.complete();
			return;
		}

		long version = body.getLong("csver");
		if (version == 0
				|| IMAppSettings.getInstance().mCustomerServiceVersion == version)
		{
			owner.complete();
		}
		else
		{
			owner.csVersion = version;
			owner.nextStep();
		}
	}
}
