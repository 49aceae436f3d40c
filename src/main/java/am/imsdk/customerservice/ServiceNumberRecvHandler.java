/*
 * Success callback for the service-number info request. It turns each snlist entry into an
 * IMServiceNumberInfo appended to ServiceInfoTask.serviceInfos, then completes the task. A reply
 * without snlist fails the task through failServer instead.
 */
package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import imsdk.data.customerservice.IMServiceNumberInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServiceNumberRecvHandler
    implements ResponseListener
{
  private ServiceInfoTask owner;

  ServiceNumberRecvHandler(ServiceInfoTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
      throws JSONException
  {
    if (body.has("snlist"))
    {
      JSONArray localJSONArray = body.getJSONArray("snlist");

      // An empty snlist still completes the task, leaving serviceInfos empty because checkParams
      // cleared it.
      for (int i = 0; i < localJSONArray.length(); i++) {
        JSONObject localJSONObject = localJSONArray.getJSONObject(i);
        IMServiceNumberInfo localIMServiceNumberInfo = new IMServiceNumberInfo();
        if (localJSONObject.has("desc")) {
          localIMServiceNumberInfo.setServiceDesc(localJSONObject.getString("desc"));
        }
        if (localJSONObject.has("fid")) {
          localIMServiceNumberInfo.setServiceFileID(localJSONObject.getString("fid"));
        }
        if (localJSONObject.has("snname")) {
          localIMServiceNumberInfo.setServiceName(localJSONObject.getString("snname"));
        }
        // desc, fid and snname are optional, but cid and uid are read unconditionally. An entry
        // lacking either makes getString or getLong throw JSONException, and complete is never
        // reached.
        localIMServiceNumberInfo.setServiceId(localJSONObject.getString("cid"));
        localIMServiceNumberInfo.setUid(localJSONObject.getLong("uid"));
        this.owner.serviceInfos.add(localIMServiceNumberInfo);
      }
    }
    else
    {
      this.owner.failServer();
      return;
    }
    this.owner.complete();
  }
}
