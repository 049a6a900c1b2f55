// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service that needs Google's
// servers: a Service that hands a delivered message (an Intent with action com.google.firebase.MESSAGING_EVENT,
// as the manifest's intent filter names it; its extras are the message data) to onMessageReceived(), which
// does nothing of its own.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    private static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
