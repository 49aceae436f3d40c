/*
 * Success callback for a custom-id batch in TeamSyncTask step 4. It ignores the body, counts the
 * batch off pendingCidBatches, and advances to step 5 when the count reaches zero.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class UserInfoRecvHandler
    implements ResponseListener
{
  private TeamSyncTask owner;

  UserInfoRecvHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
  {
    this.owner.pendingCidBatches = this.owner.pendingCidBatches - 1;
    if (this.owner.pendingCidBatches <= 0)
      this.owner.nextStep();
  }
}
