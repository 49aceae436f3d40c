/*
 * Brings the local customer service cache up to date in three steps: fetch the app's customer
 * service version, fetch the per-service versions, then request info for the services whose
 * versions changed. Each reply listener either completes early when nothing changed or advances to
 * the next step. The new version is saved only in onDone.
 */
package am.imsdk.action;

import am.imsdk.command.user.CustomerServiceInfoRequest;
import am.imsdk.command.user.AppInfoRequest;
import am.imsdk.command.user.CustomerServiceListRequest;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;

public final class CustomerServiceSyncAction extends BaseAction
{
	/**
	 * Holds every batch request sent in step 3.
	 */
	ArrayList requests = new ArrayList();
	/**
	 * Uids of changed services, filled by the list listener.
	 */
	ArrayList csIds = new ArrayList();
	/**
	 * Version from step 1; stays 0 when step 1 completes early.
	 */
	long csVersion;

	public CustomerServiceSyncAction()
	{
		super();
		this.stepCount = 3;
	}

	@Override
	public final void runStep(int step)
	{
		switch (step)
		{
		case 1:
			AppInfoRequest cmd;
			cmd = new AppInfoRequest();
			cmd.requestCallback = new CustomerServiceVersionFailListener(this);
			cmd.responseListener = new CustomerServiceVersionDoneListener(this);
			cmd.send();
			break;

		case 2:
			CustomerServiceListRequest listRequest;
			listRequest = new CustomerServiceListRequest();
			listRequest.version = IMAppSettings.getInstance().mCustomerServiceVersion;
			listRequest.appKey = IMAppSettings.getInstance().mAppKey;
			listRequest.requestCallback = new CustomerServiceListFailListener(this);
			listRequest.responseListener = new CustomerServiceListDoneListener(this);
			listRequest.send();
			break;

		case 3:
			if (this.csIds.size() <= 0)
			{
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
				break;
			}

			CustomerServiceInfoRequest request;

			// request the changed customer services in groups of five
			for (int i = 0; i < (this.csIds.size() - 1) / 5 + 1; ++i)
			{
				request = new CustomerServiceInfoRequest();
				// For example, 12 uids give (12 - 1) / 5 + 1 = 3 batches, covering indices 0-4,
				// 5-9 and 10-11.
				for (int j = i * 5; j < i * 5 + 5 && j < this.csIds.size(); ++j)
				{
					long csUid = (Long) this.csIds.get(j);
					// A zero uid fails the action and stops further batches; batches already sent
					// stay sent.
					if (csUid == 0)
					{
						DTLog.w("doneWithIMSDKError!");
						this.failInternal();
						return;
					}
					request.addUID(csUid);
				}
				requests.add(request);
				request.appKey = IMMyself.getAppKey();
				request.requestCallback = new CustomerServiceBatchFailListener(this);
				request.responseListener = new RemovePendingListener(this, request);
				request.send();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void checkParams()
	{
		if (IMMyself.getAppKey().length() == 0)
		{
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
			return;
		}
		if (!IMPrivateMyself.getInstance().isLogined())
		{
			DTLog.w("doneWithNetworkError");
			this.failNetwork();
			return;
		}
	}

	@Override
	public final void onDone()
	{
		// Runs only when no doneListener is set; a zero version, as after an early completion,
		// saves nothing.
		if (this.csVersion > 0)
		{
			IMAppSettings.getInstance().mCustomerServiceVersion = this.csVersion;
			IMAppSettings.getInstance().saveFile();
		}
	}
}
