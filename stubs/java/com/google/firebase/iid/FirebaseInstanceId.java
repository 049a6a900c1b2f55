// Stand-in for Firebase Instance ID (com.google.firebase.iid), a push sign-in service that needs Google's
// servers: the token is a random UUID made once per install and kept in the app's files dir
// (file "firebase_iid_token"); with no application yet, it is kept in memory.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String memoryToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            if (memoryToken == null) {
                memoryToken = UUID.randomUUID().toString();
            }
            return memoryToken;
        }
        File file = new File(app.getFilesDir(), "firebase_iid_token");
        try {
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            String token = UUID.randomUUID().toString();
            Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
            return token;
        } catch (IOException e) {
            throw new IllegalStateException("cannot keep the instance token in " + file, e);
        }
    }

    /** Answers on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(new InstanceIdResult(getToken()));
            } catch (RuntimeException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
