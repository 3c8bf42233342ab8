// Replacement for Firebase Realtime Database: the error passed to onCancelled and to a
// transaction's onComplete, e.g. when the local JSON file cannot be read.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
