// Stand-in for Firebase Instance ID (com.google.firebase.iid), a push sign-in service that needs Google's
// servers: a Service that hands a token refresh (an Intent with action com.google.firebase.INSTANCE_ID_EVENT,
// as the manifest's intent filter names it) to onTokenRefresh(), which does nothing of its own.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    private static final String ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onTokenRefresh();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
