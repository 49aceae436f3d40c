/*
 * Runs when the friend-agreement message finishes sending. It completes FriendAddAction if the
 * server reply already arrived, and otherwise sets doneEnded for FriendAddRecvCallback.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;

final class FriendAddDoneListener implements BaseAction.DoneEndListener {
    private FriendAddAction owner;

    FriendAddDoneListener(FriendAddAction o) {
        owner = o;
    }

    @Override
    public final void onActionDoneEnd() {
        if (owner.recvEnded) {
            owner.complete();
        }
        else {
            owner.doneEnded = true;
        }
    }
}
