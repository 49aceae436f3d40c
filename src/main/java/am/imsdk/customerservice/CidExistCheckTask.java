/*
 * Asks the server which of a set of custom user IDs exist, as a two-step action. Step 1 waits for
 * a connected socket, and step 2 sends a CidExistRequest whose reply handlers fill existCidList
 * and then complete or fail the task. IDs are collected beforehand through fetchByCustomUserID,
 * and checkParams fails the task when none were added.
 */
package am.imsdk.customerservice;

import am.core.network.socket.command.SocketStatusHolder;
import am.imsdk.action.BaseAction;
import am.imsdk.command.CmdFactory;
import am.imsdk.command.user.CidExistRequest;
import am.imsdk.model.IMAppSettings;

import java.util.ArrayList;
import java.util.List;

public final class CidExistCheckTask extends BaseAction
{
  private List cidList = new ArrayList();

  public List existCidList = new ArrayList();

  public CidExistCheckTask() {
    this.cidList.clear();
  }

  @Override
  public final void runStep(int step) {
    switch (step) {
    default:
      return;
    case 1:
      if (CmdFactory.getInstance().getSocketStatus() == SocketStatusHolder.SocketStatus.Connected) {
        nextStep();
        return;
      }
      // When the socket is down, this step issues a reconnect and returns without advancing the
      // task.
      CmdFactory.getInstance().reconnect();
      return;
    // The empty case 2 falls out of the switch into the request code below, while default returns
    // first, so only step 2 reaches it.
    case 2:
    }
    CidExistRequest localCidExistRequest = new CidExistRequest();
    localCidExistRequest.cidList = this.cidList;
    localCidExistRequest.appKey = IMAppSettings.getInstance().mAppKey;
    localCidExistRequest.requestCallback = new CidCheckFailHandler(this);
    localCidExistRequest.responseListener = new CidCheckRecvHandler(this);
    localCidExistRequest.send();
  }

  public final void fetchByCustomUserID(String customUserID)
  {
    // Duplicates are skipped, so each custom user ID is sent once.
    if (!this.cidList.contains(customUserID))
      this.cidList.add(customUserID);
  }

  @Override
  public final void checkParams() {
    if (this.cidList.size() == 0)
      failWith("params is null");
    else
      this.stepCount = 2;
  }
}
