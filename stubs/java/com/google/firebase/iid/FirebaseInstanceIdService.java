/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService: the class was dropped from firebase-iid
 * before the versions served here (20.0.1 has FirebaseInstanceId but not this service). A plain
 * Service that calls onTokenRefresh() when it receives the intent Firebase sends on a new token
 * (com.google.firebase.INSTANCE_ID_EVENT). Unlike the real one it calls it on the main thread.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    private static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    /**
     * Called when the instance id token has changed; read the new one with
     * FirebaseInstanceId.getInstance().getToken().
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
