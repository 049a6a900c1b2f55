// Stand-in for the Firebase Storage client (com.google.firebase.storage), which no registry here serves:
// a path in the storage folder; getDownloadUrl() answers on the main thread with the file's https URL, or
// fails when the folder holds no such file.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!path.isEmpty() && new File(FirebaseStorage.folder(), path).isFile()) {
                source.setResult(Uri.parse("https://firebasestorage.googleapis.com/" + path));
            } else {
                source.setException(new FileNotFoundException("Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }
}
