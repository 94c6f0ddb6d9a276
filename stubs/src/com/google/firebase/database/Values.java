// Stand-in for Firebase Realtime Database's value mapping: turns values and data objects into
// the stand-in tree's nodes and back (data objects by their public getters and setters).
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values go into the tree through toNode and come back through fromNode, which rebuilds data
 * objects with a no-argument constructor and their one-argument setters.
 */
final class Values {

    private Values() {
    }

    /**
     * Strings and Booleans stay; whole numbers become Long, other numbers Double; any other object
     * becomes a map of its public no-argument getters (getX / isX, not getClass).
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // A Map or List also reaches this reflective branch, so a Map gives properties such as
        // empty instead of its entries; Firebase itself stores a Map's entries and a List's items
        // as child nodes.
        TreeMap<String, Object> children = new TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = name.substring(2);
            } else {
                continue;
            }
            if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object child;
            try {
                child = toNode(method.invoke(value));
            } catch (Exception e) {
                throw new RuntimeException("Cannot read " + name + " of " + value.getClass().getName(), e);
            }
            if (child != null) {
                children.put(decapitalize(property), child);
            }
        }
        return children.isEmpty() ? null : children;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromNode(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        if (type == String.class && node instanceof String) {
            return (T) node;
        }
        if ((type == Boolean.class || type == boolean.class) && node instanceof Boolean) {
            return (T) node;
        }
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == Integer.class || type == int.class) {
                return (T) Integer.valueOf(number.intValue());
            }
            if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(number.longValue());
            }
            if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
            if (type == Float.class || type == float.class) {
                return (T) Float.valueOf(number.floatValue());
            }
        }
        if (!(node instanceof Map) || type.isPrimitive() || type == String.class || type == Boolean.class
                || Number.class.isAssignableFrom(type)) {
            throw new RuntimeException("Cannot convert " + node.getClass().getName() + " to " + type.getName());
        }
        Map<String, Object> children = (Map<String, Object>) node;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() <= 3 || method.getParameterTypes().length != 1
                        || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Object child = children.get(decapitalize(name.substring(3)));
                if (child != null) {
                    method.invoke(object, fromNode(child, method.getParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + type.getName(), e);
        }
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
