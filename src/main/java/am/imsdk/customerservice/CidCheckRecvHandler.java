/*
 * Success callback for the cid existence check. It fills the owning task's existCidList from the
 * reply and completes the task on every path that returns normally, so existCidList is the result
 * a caller reads after completion.
 */
package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CidCheckRecvHandler
    implements ResponseListener
{
  private CidExistCheckTask owner;

  CidCheckRecvHandler(CidExistCheckTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
      throws JSONException
  {
    if (body != null)
    {
      if (body.has("infolist"))
      {
        // Each infolist entry must carry a string cid. An entry without one makes getString throw
        // JSONException out of onRecvEnd before complete is reached.
        JSONArray localJSONArray = body.getJSONArray("infolist");
        for (int i = 0; i < localJSONArray.length(); i++)
          this.owner.existCidList.add(localJSONArray.getJSONObject(i).getString("cid"));
      }
      else
      {
        this.owner.existCidList.clear();
      }

      this.owner.complete();
    }
    else
    {
      this.owner.existCidList.clear();
      this.owner.complete();
    }
  }
}
