// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry here
// serves: a path in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public Task<DataSnapshot> get() {
        return database.run(() -> new DataSnapshot(FirebaseDatabase.copy(database.read(path))));
    }

    /** Replaces this node; null removes it. */
    public Task<Void> setValue(Object value) {
        return database.run(() -> {
            database.write(path, FirebaseDatabase.toTree(value));
            return null;
        });
    }

    /** Sets each given child (a key may be a path) and leaves the others. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return database.run(() -> {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                List<String> childPath = new ArrayList<>(path);
                childPath.addAll(split(entry.getKey()));
                database.write(childPath, FirebaseDatabase.toTree(entry.getValue()));
            }
            return null;
        });
    }
}
