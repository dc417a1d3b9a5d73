/*
 * Stand-in for JPush's PushService (cn.jpush.android.service.PushService): an Android service that
 * does nothing, since the push service is not rebuilt.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declared in the manifest; starting it does nothing.
 */
public class PushService extends Service {

    /**
     * Does nothing, unlike JPush's service, which keeps the push connection.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
