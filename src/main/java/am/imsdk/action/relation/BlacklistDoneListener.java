/*
 * When the blacklist notice message finishes sending, moves the owning BlacklistAction from step 3
 * to step 4.
 */
package am.imsdk.action.relation;

import am.imsdk.action.BaseAction;

final class BlacklistDoneListener implements BaseAction.DoneEndListener {
    private BlacklistAction owner;
    
    BlacklistDoneListener(BlacklistAction o) {
        owner = o;
    }
    
    @Override
    public final void onActionDoneEnd() {
        owner.nextStep();
    }
}
