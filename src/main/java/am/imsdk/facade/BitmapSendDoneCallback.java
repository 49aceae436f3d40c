/*
 * Runs when a bitmap send to a team finishes. It marks the pending message as sent in the team's
 * chat history and saves that history. It then notifies the caller's progress listener and the
 * shared group actions listener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;

import imsdk.data.IMMyself;

final class BitmapSendDoneCallback
  implements BaseAction.DoneEndListener
{
  private final IMTeamChatMsgHistory history;
  private final IMTeamMsg msg;
  private final IMMyself.OnActionProgressListener imageListener;
  private final long taskId;

  BitmapSendDoneCallback(IMTeamChatMsgHistory teamChatMsgHistory, IMTeamMsg teamMsg, IMMyself.OnActionProgressListener onActionProgressListener, long taskId)
  {
    this.history = teamChatMsgHistory;
    this.msg = teamMsg;
    this.imageListener = onActionProgressListener;
    this.taskId = taskId;
  }

  @Override
  public final void onActionDoneEnd()
  {
    // The history is rewritten and saved before either listener runs, so listeners are called only
    // after the saved file holds the sent state.
    this.history.replaceUnsentTeamMsgToSent(this.msg);
    this.history.saveFile();

    if (this.imageListener != null) {
      this.imageListener.onSuccess();
    }
    if (GroupManager.groupActionsListener != null)
      GroupManager.groupActionsListener.onActionSuccess("SendBitmap", this.taskId);
  }
}
