// Replacement for Firebase Realtime Database: the callback for value reads and value listeners
// (see LocalTree for how the replacement works).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
