/*
 * An Android Service whose onBind returns null, so no client can bind to it.
 */
package am.imsdk.facade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
