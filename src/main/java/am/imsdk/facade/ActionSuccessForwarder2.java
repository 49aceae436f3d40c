package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Forwards task completion to an action listener; null listeners are skipped.
 */
final class ActionSuccessForwarder2 implements BaseAction.DoneEndListener {
    private final IMMyself.OnActionListener listener;

    ActionSuccessForwarder2(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
