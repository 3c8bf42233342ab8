// Stand-in for Firebase Auth's signed-in user: the values FirebaseAuth read from the
// allcoinrus.user.* system properties.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final String photo;

    FirebaseUser(String uid, String email, String displayName, String photo) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photo = photo;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The photo address, or null when allcoinrus.user.photo is unset or empty. */
    public Uri getPhotoUrl() {
        return photo == null || photo.isEmpty() ? null : Uri.parse(photo);
    }
}
