/*
 * Looks up service-number details for a set of custom user IDs with two requests. Step 1 resolves
 * the IDs to numeric uids through UidBatchRequest, whose success handler stores them in
 * serviceUids and advances. Step 2 requests info for those uids, and ServiceNumberRecvHandler
 * appends one IMServiceNumberInfo per entry to serviceInfos before completing. checkParams must
 * pass first, since it sets the two-step count and empties serviceInfos.
 */
package am.imsdk.customerservice;

import am.imsdk.action.BaseAction;
import am.imsdk.command.servicenumber.ServiceNumberInfoRequest;
import am.imsdk.command.user.UidBatchRequest;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

public final class ServiceInfoTask extends BaseAction
{
  private List cidList = new ArrayList();
  /**
   * Package-visible so ServiceUidRecvHandler can replace the list. Step 2 casts each element to
   * Long.
   */
  List serviceUids = new ArrayList();

  public List serviceInfos = new ArrayList();

  @Override
  public final void runStep(int step)
  {
    switch (step)
    {
    default:
      return;
    case 1:
      UidBatchRequest localUidBatchRequest = new UidBatchRequest();
      for (int i = 0; i < this.cidList.size(); i++) {
        localUidBatchRequest.addCustomUserID((String)this.cidList.get(i));
      }
      localUidBatchRequest.requestCallback = new ServiceUidFailHandler(this);
      localUidBatchRequest.responseListener = new ServiceUidRecvHandler(this, localUidBatchRequest);

      localUidBatchRequest.send();
      return;
    // The empty case 2 drops out of the switch into the info request below.
    case 2:
    }
    ServiceNumberInfoRequest localServiceInfoRequest = new ServiceNumberInfoRequest();
    for (int i = 0; i < this.serviceUids.size(); i++) {
      localServiceInfoRequest.addUID(((Long)this.serviceUids.get(i)).longValue());
    }

    localServiceInfoRequest.appKey = IMMyself.getAppKey();
    localServiceInfoRequest.requestCallback = new ServiceInfoFailHandler(this);
    localServiceInfoRequest.responseListener = new ServiceNumberRecvHandler(this);

    localServiceInfoRequest.send();
  }

  public final void fetchByCustomUserID(String customUserID)
  {
    if (!this.cidList.contains(customUserID))
      this.cidList.add(customUserID);
  }

  @Override
  public final void checkParams()
  {
    if (this.cidList.size() == 0)
      failWith("params is null");
    else {
      this.serviceInfos.clear();
      this.stepCount = 2;
    }
  }
}
