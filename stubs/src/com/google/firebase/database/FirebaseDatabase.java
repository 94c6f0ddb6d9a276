// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-process tree of values,
// shared by every getInstance(), with the listeners the app registers on it.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the whole database as an in-memory tree of TreeMaps. Each write rebuilds the maps along
 * its path with put, then compares every registered listener's node before and after and posts
 * value or child callbacks to the main looper. Unlike the real library, nothing is stored on disk
 * or sent to a server, and each new Application gets a fresh, empty instance.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static Application application;

    // The whole tree: null when empty, otherwise a TreeMap of children. A node is never changed
    // once stored; a write builds new maps along its path, so snapshots can keep old nodes.
    private Object root;
    private long pushCount;
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * The tree lives as long as the app's process: a new Application (as each Robolectric test
     * makes) starts with an empty tree and no listeners.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || application != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
            application = ActivityThread.currentApplication();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(new ArrayList<String>(), path));
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Everything stays in memory; nothing to change.
    }

    /**
     * Keys are a dash and a zero-padded counter that starts again at 1 for each instance, for
     * example "-0000000000000000001". The library's push IDs are instead 20 characters, built from
     * a timestamp and random characters.
     */
    synchronized String nextPushKey() {
        pushCount++;
        // Fixed width, so the keys sort in creation order.
        return String.format(Locale.US, "-%019d", pushCount);
    }

    synchronized void write(List<String> path, Object node) {
        Object oldRoot = root;
        root = put(root, path, 0, node);
        for (Listener listener : listeners) {
            Object before = nodeAt(oldRoot, listener.path);
            Object after = nodeAt(root, listener.path);
            if (Objects.equals(before, after)) {
                continue;
            }
            if (listener.valueListener != null) {
                postValue(listener.valueListener, after);
            } else {
                postChildChanges(listener.childListener, before, after);
            }
        }
    }

    synchronized void addValueListener(List<String> path, ValueEventListener valueListener, boolean keep) {
        if (keep) {
            listeners.add(new Listener(path, valueListener, null));
        }
        postValue(valueListener, nodeAt(root, path));
    }

    synchronized void addChildListener(List<String> path, ChildEventListener childListener) {
        listeners.add(new Listener(path, null, childListener));
        postChildChanges(childListener, null, nodeAt(root, path));
    }

    synchronized void removeChildListener(ChildEventListener childListener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).childListener == childListener) {
                listeners.remove(i);
            }
        }
    }

    private static void postValue(final ValueEventListener valueListener, Object node) {
        final DataSnapshot snapshot = new DataSnapshot(node);
        post(new Runnable() {
            @Override
            public void run() {
                valueListener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void postChildChanges(final ChildEventListener childListener, Object before, Object after) {
        final TreeMap<String, Object> oldChildren = before instanceof Map ? (TreeMap<String, Object>) before : new TreeMap<String, Object>();
        final TreeMap<String, Object> newChildren = after instanceof Map ? (TreeMap<String, Object>) after : new TreeMap<String, Object>();
        for (final String key : oldChildren.keySet()) {
            if (!newChildren.containsKey(key)) {
                final DataSnapshot snapshot = new DataSnapshot(oldChildren.get(key));
                post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        for (final String key : newChildren.keySet()) {
            final DataSnapshot snapshot = new DataSnapshot(newChildren.get(key));
            final String previousKey = newChildren.lowerKey(key);
            if (!oldChildren.containsKey(key)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!Objects.equals(oldChildren.get(key), newChildren.get(key))) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
        }
    }

    private static void post(Runnable callback) {
        // Callbacks arrive on the main thread, as the real library delivers them.
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // Returns a copy of node with value (null = removed) at path[i..]; empty maps are dropped.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<String, Object>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(i);
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static final class Listener {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;

        Listener(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }
}
