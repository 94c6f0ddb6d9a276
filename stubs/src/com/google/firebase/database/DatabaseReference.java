// Stand-in for Firebase Realtime Database's DatabaseReference: a '/'-separated path into the
// stand-in's in-process tree, with the reads, writes and listeners the app uses.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    static List<String> split(List<String> into, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                into.add(key);
            }
        }
        return into;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, split(new ArrayList<String>(path), pathString));
    }

    /**
     * A new child with a unique key; keys made later sort after keys made earlier.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * The last part of the path, or null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Stores a String, number, Boolean or data object (by its public getters); null removes.
     */
    public void setValue(Object value) {
        database.write(path, Values.toNode(value));
    }

    public void removeValue() {
        database.write(path, null);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything stays in memory; nothing to change.
    }

    /**
     * Calls back with the node now and after every later change to it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener, true);
        return listener;
    }

    /**
     * Calls back once with the node as it is now.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(path, listener, false);
    }

    /**
     * Calls onChildAdded for each child there now and for each child added later; changed and
     * removed children go to onChildChanged and onChildRemoved.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }
}
