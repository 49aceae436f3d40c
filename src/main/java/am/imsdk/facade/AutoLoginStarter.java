/*
 * Runnable that tells the auto-login listener the login has begun, but only when the stored custom
 * user ID and password both pass IMParamJudge's checks; otherwise it logs the check that failed
 * and notifies nothing.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class AutoLoginStarter implements Runnable {
    private final IMMyself.OnAutoLoginListener listener;

    AutoLoginStarter(IMMyself.OnAutoLoginListener l) {
        listener = l;
    }

    @Override
    public final void run() {
        // The ID is checked first, so when both values are invalid only the ID error is logged.
        if (!IMParamJudge.isCustomUserIDLegal(IMMyself.getCustomUserID())) {
            DTLog.e("!IMParamJudge.isCustomUserIDLegal(IMMyself.getCustomUserID())"
                    + ", IMMyself.getCustomUserID()=" + IMMyself.getCustomUserID());
        } else if (!IMParamJudge.isPasswordLegal(IMMyself.getPassword())) {
            DTLog.e("!IMParamJudge.isPasswordLegal(IMMyself.getPassword())");
        } else if (listener != null) {
            listener.onAutoLoginBegan();
        }

    }

}
