// Replacement for Firebase Realtime Database: a read of one location, optionally ordered by a
// child and limited to a range of that child's values (startAt/endAt), as Firebase orders
// them: missing values first, then false, true, numbers, strings, objects; ties by key.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final String orderBy;
    final Double start;
    final Double end;

    Query(List<String> path, String orderBy, Double start, Double end) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String child) {
        return new Query(path, child, start, end);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value, end);
    }

    public Query endAt(double value) {
        return new Query(path, orderBy, start, value);
    }

    /** Reads the data once; the listener is called on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalTree.listen(this, listener, false);
    }

    /** Reads the data now and again after every change to it, on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalTree.unlisten(path, listener);
    }
}
