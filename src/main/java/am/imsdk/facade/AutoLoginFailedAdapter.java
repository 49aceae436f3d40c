/*
 * Reports an action's final failure as onAutoLoginFailure(false) on the given listener; the error
 * text is dropped, and a null listener is skipped.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class AutoLoginFailedAdapter implements BaseAction.FailedEndListener {
    private final IMMyself.OnAutoLoginListener listener;

    AutoLoginFailedAdapter(IMMyself.OnAutoLoginListener l) {
        listener = l;
    }

    @Override
    public final void onActionFailedEnd(String errorInfo) {
        if (listener != null) {
            listener.onAutoLoginFailure(false);
        }
    }

}
