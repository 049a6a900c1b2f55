// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry here
// serves: the value of one node as it was read.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Long, Double or Boolean, a Map for a node with children, or null when there is none. */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(node);
    }
}
