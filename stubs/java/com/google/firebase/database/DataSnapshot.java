// Replacement for Firebase Realtime Database: an unchangeable copy of the data at one location
// as read from the local JSON tree. Children come in key order, or in query order for the
// result of an ordered query.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The data at a path below this one (keys separated by '/'); empty if there is none. */
    public DataSnapshot child(String path) {
        Object v = value;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            v = v instanceof Map ? ((Map<?, ?>) v).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), v);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The value converted to the given type (Integer/int, Long/long, Double, Boolean, String); null when absent. */
    public <T> T getValue(Class<T> valueType) {
        return LocalTree.convert(value, valueType);
    }
}
