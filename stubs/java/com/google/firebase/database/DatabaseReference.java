// Replacement for Firebase Realtime Database: a location in the local JSON tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, null);
    }

    /** A location below this one; the path may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(Collections.unmodifiableList(childPath));
    }

    /** The last key of the path, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Runs the handler on the current value and, if it returns success, stores the new value.
     * onComplete is called on the main thread.
     */
    public void runTransaction(Transaction.Handler handler) {
        LocalTree.transaction(this, handler);
    }
}
