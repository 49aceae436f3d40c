/*
 * On a successful team message send, marks that message as sent in the chat history, saves the
 * history, then calls the listener's onSuccess.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;

import imsdk.data.IMMyself;

final class SentMsgSaveCallback
  implements BaseAction.DoneEndListener
{
  private final IMTeamChatMsgHistory history;
  private final IMTeamMsg msg;
  private final IMMyself.OnActionListener listener;

  SentMsgSaveCallback(IMTeamChatMsgHistory teamChatMsgHistory, IMTeamMsg teamMsg, IMMyself.OnActionListener onActionListener)
  {
    this.history = teamChatMsgHistory;
    this.msg = teamMsg;
    this.listener = onActionListener;
  }

  @Override
  public final void onActionDoneEnd()
  {
    // The save follows the replace, so the stored file already holds the sent state before the
    // caller is told of success.
    this.history.replaceUnsentTeamMsgToSent(this.msg);
    this.history.saveFile();

    if (this.listener != null)
      this.listener.onSuccess();
  }
}
