// Replacement for Firebase Realtime Database: read-modify-write of one location
// (DatabaseReference.runTransaction).
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public interface Handler {

        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot);
    }

    public static class Result {

        final boolean success;
        final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    /** Stores the value the handler set in mutableData. */
    public static Result success(MutableData mutableData) {
        return new Result(true, mutableData);
    }
}
