// Stand-in for Firebase Instance ID (com.google.firebase.iid), a push sign-in service that needs Google's
// servers: the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
