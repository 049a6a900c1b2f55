/*
 * Receives Firebase Cloud Messaging messages and hands each one straight to the base service's own
 * handling.
 */
package com.myapplication.acc_viewer.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseStuff extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

    }


}
