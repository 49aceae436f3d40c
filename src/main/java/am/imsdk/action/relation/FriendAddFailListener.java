/*
 * Logs the message sender's failure reason, then fails FriendAddAction with that same reason.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;
import am.imsdk.t.DTLog;

final class FriendAddFailListener implements BaseAction.FailedListener {
    private FriendAddAction owner;

    FriendAddFailListener(FriendAddAction o) {
        owner = o;
    }

    @Override
    public final void onActionFailed(String reason) {
        DTLog.w("IMActionSendUserMsg onActionFailed:" + reason);
        owner.failWith(reason);
    }
}
