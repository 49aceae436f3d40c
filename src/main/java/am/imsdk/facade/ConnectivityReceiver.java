/*
 * Answers every received broadcast by asking SdkSessionManager to re-login; SdkSessionManager
 * registers it for connectivity changes.
 */
package am.imsdk.facade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        SdkSessionManager.reconnectIfNeeded(context);
    }
}
