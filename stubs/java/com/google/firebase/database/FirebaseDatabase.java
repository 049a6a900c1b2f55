// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no registry here
// serves and which needs Google's servers: one JSON tree in memory, held as Maps of Maps and plain values
// (String, Long, Double, Boolean), seeded at first use from <stubs.dir>/data/firebase-database.json
// (system property stubs.dir, default "stubs"). Every call is carried out on the main thread and answers with
// a Task of play-services-tasks completed there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The root node; null until the data file is read. Touched on the main thread only. */
    private Map<String, Object> root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    /** Runs the call on the main thread and completes the Task there with its result or exception. */
    <T> Task<T> run(Callable<T> call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (root == null) {
                    File file = new File(System.getProperty("stubs.dir", "stubs"), "data/firebase-database.json");
                    Object tree = fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                    root = tree == null ? new LinkedHashMap<>() : asMap(tree);
                }
                source.setResult(call.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** The node at path, or null when there is none. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Puts value (already a tree value) at path; null removes the node, and parents left empty go too. */
    void write(List<String> path, Object value) {
        Object result = put(root, path, 0, value);
        root = result == null ? new LinkedHashMap<>() : asMap(result);
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? asMap(node) : new LinkedHashMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A value as the tree holds it: numbers as Long or Double, maps and plain objects (public fields) as Maps. */
    static Object toTree(Object value) throws IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                Object child = Modifier.isStatic(field.getModifiers()) ? null : toTree(field.get(value));
                if (child != null) {
                    map.put(field.getName(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A deep copy, so that a snapshot keeps the values it was taken with. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** The data file's JSON as a tree value; an array becomes a node keyed "0", "1", ... as in Firebase. */
    private static Object fromJson(Object json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                map.put(String.valueOf(i), fromJson(((JSONArray) json).get(i)));
            }
        } else {
            return json == JSONObject.NULL ? null : toTree(json);
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }
}
