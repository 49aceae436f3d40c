/*
 * Relays a failure of the blacklist notice message sender to the owning BlacklistAction, passing
 * the sender's reason to failWith.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;

final class BlacklistActionFailListener implements BaseAction.FailedListener {
    private BlacklistAction owner;
    
    BlacklistActionFailListener(BlacklistAction o) {
        owner = o;
    }
    
    @Override
    public final void onActionFailed(String reason) {
        owner.failWith(reason);
    }
}
