/*
 * Ties the push poller's life to this started service; the service cannot be bound.
 */
package com.quamevia.cloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// The push listener service (action com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION): keeps the push channel polling while it runs.
public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().start(getApplicationContext());
        // After the system kills the service, it recreates it and calls this again; start ignores
        // a second call while polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PushManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
