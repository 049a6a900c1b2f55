/*
 * Responds to Firebase instance ID token refreshes by fetching the current token and writing it to
 * the debug log under the tag ContentValues.
 */
package com.myapplication.acc_viewer.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseTokenManager extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ContentValues", "Refreshed token: " + refreshedToken);

    }

}
