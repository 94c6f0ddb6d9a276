// Stand-in for Firebase Realtime Database's DataSnapshot: the contents of one node of the
// stand-in's tree, fixed at the time it was taken.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    // A String, Long, Double, Boolean, a TreeMap of children, or null for no value.
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * The child nodes in key order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Object child : ((Map<?, ?>) node).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /**
     * The value as String, Integer, Long, Double or Boolean, or as a data object built with its
     * no-argument constructor and setters; null if the node has no value.
     */
    public <T> T getValue(Class<T> valueType) {
        return Values.fromNode(node, valueType);
    }
}
