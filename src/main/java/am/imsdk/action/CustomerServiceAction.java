/*
 * Fetches one customer service's info in two steps. Step 1 resolves its uid, from the customer
 * service manager or through lookupUid, and step 2 sends the info request with the caller's app
 * key. A successful reply completes the action directly; a failed info request fails it with the
 * reply body as text.
 */
package am.imsdk.action;

import am.imsdk.command.user.CustomerServiceInfoRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.t.DTLog;

public final class CustomerServiceAction extends BaseAction
{
	public String appKey = "";
	public String customerServiceId = "";
	
	/**
	 * Stays 0 until step 1 or 2 finds the uid; step 2 fails with an SDK error if it is still 0.
	 */
	private long csUid = 0;

	public CustomerServiceAction()
	{
		super();
		this.stepCount = 2;
	}

	@Override
	public final void runStep(int step)
	{
		switch (step)
		{
		case 1:
			this.csUid = IMCustomerServiceMgr.getInstance().getUID(
					this.customerServiceId);
			if (this.csUid == 0)
			{
				this.lookupUid(this.customerServiceId);
			}
			else
			{
				this.nextStep();
			}
			break;

		case 2:
			// lookupUid stores what it finds in the managers, so the uid is read again here.
			if (this.csUid == 0)
			{
				this.csUid = IMCustomerServiceMgr.getInstance().getUID(
						this.customerServiceId);
			}
			if (this.csUid == 0)
			{
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
				break;
			}
			CustomerServiceInfoRequest request;
			request = new CustomerServiceInfoRequest();
			request.appKey = this.appKey;
			request.addUID(this.csUid);
			request.requestCallback = new CustomerServiceFailListener(this);
			request.responseListener = new CustomerServiceDoneListener(this);
			request.send();
			break;

		default:
			break;
		}
	}

	@Override
	public final void checkParams()
	{
		// Either an illegal id or an illegal app key fails the action with an SDK error.
		if (!IMParamJudge.isCustomerServiceIDLegal(this.customerServiceId))
		{
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
			return;
		}
		if (!IMParamJudge.isAppKeyLegal(this.appKey))
		{
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
			return;
		}
	}

}
