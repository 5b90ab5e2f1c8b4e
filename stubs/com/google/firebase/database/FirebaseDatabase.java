package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Firebase Realtime Database client: one tree of values kept in memory for the
 * life of the process instead of on a server. A node with children is a map from child key to
 * node. Paths are kept as "/a/b/" ("/" is the root). A value listener hears the value of its
 * place when added and after every change at, above or below that place; like the client's
 * answers from the network, the calls are posted to the main looper; a removed listener hears
 * nothing more.
 * <p>
 * The server's data is the Java properties file (UTF-8) that the system property
 * firebase.database.file names, read when the database is first used: one "path=value" line per
 * value, e.g. "cold/0=0", whole numbers stored as numbers. Without the property the tree starts
 * empty.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private Object root;
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase() {
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            return;
        }
        Properties values = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String path : values.stringPropertyNames()) {
            String value = values.getProperty(path);
            root = put(root, path.split("/"), 0, value.matches("-?\\d+") ? (Object) Long.valueOf(value) : value);
        }
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "/").child(path);
    }

    synchronized void setValue(String path, Object value) {
        root = put(root, path.substring(1).split("/"), 0, value);
        for (Map.Entry<String, List<ValueEventListener>> e : listeners.entrySet()) {
            if (e.getKey().startsWith(path) || path.startsWith(e.getKey())) {
                for (ValueEventListener listener : e.getValue()) {
                    tell(listener, e.getKey());
                }
            }
        }
    }

    synchronized void addValueEventListener(String path, ValueEventListener listener) {
        if (!listeners.containsKey(path)) {
            listeners.put(path, new ArrayList<ValueEventListener>());
        }
        listeners.get(path).add(listener);
        tell(listener, path);
    }

    synchronized void removeValueEventListener(String path, ValueEventListener listener) {
        if (listeners.containsKey(path)) {
            listeners.get(path).remove(listener);
        }
    }

    private void tell(final ValueEventListener listener, final String path) {
        // The snapshot holds the value as it is now
        final DataSnapshot snapshot = new DataSnapshot(copy(new DataSnapshot(root).child(path).value));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!listeners.get(path).contains(listener)) {
                        return;
                    }
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length || keys[i].isEmpty()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(children.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            children.remove(keys[i]);
        } else {
            children.put(keys[i], child);
        }
        return children.isEmpty() ? null : children;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            children.put(e.getKey(), copy(e.getValue()));
        }
        return children;
    }
}
