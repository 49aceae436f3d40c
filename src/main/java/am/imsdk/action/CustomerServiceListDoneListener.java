/*
 * Compares the server's per-service versions with the local cache and collects the uids that need
 * fresh info into the sync action.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.kefu.IMPrivateCSInfo;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CustomerServiceListDoneListener implements NetRequest.ResponseListener
{
	private CustomerServiceSyncAction owner;
	CustomerServiceListDoneListener(CustomerServiceSyncAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body) throws JSONException
	{
		// A reply without csidverlist leaves nothing to sync, so the action completes.
		if (!body.has("csidverlist"))
		{
			owner.complete();
			return;
		}

		JSONArray csidverlist = body.getJSONArray("csidverlist");
		long uid;
		long version;
		for (int i = 0; i < csidverlist.length(); ++i)
		{
			JSONObject csidver = csidverlist.getJSONObject(i);
			uid = csidver.getLong("csid");
			version = csidver.getLong("v");

			// A zero id is a bad server reply and fails the action.
			if (uid == 0)
			{
				DTLog.e("uid == 0");
				owner.failServer();
				return;
			}
			
			IMPrivateCSInfo csinfo = IMCustomerServiceMgr.getInstance()
					.getCSInfo(uid);
			// A uid is kept only when it is not cached or its cached version differs.
			if (csinfo != null && csinfo.getVersion() == version)
			{
				continue;
			}
			else
			{
				owner.csIds.add(uid);
			}
		}
		// Step 3 runs only with at least one uid; otherwise the sync is done.
		if (owner.csIds.size() == 0)
		{
			owner.complete();
		}
		else
		{
			owner.nextStep();
		}
	}
}
