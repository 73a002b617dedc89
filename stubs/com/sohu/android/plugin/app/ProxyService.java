/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the host service that hands intents to a plugin. No plugin runs here, so it stops.
 */
package com.sohu.android.plugin.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ProxyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
