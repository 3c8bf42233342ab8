// Stand-in for Firebase Auth: sign-in is an outside service, so the signed-in user comes from
// Java system properties that a run or a test sets (read again at every call, so a test can
// switch users): allcoinrus.user.uid, allcoinrus.user.email, allcoinrus.user.name,
// allcoinrus.user.photo. No uid set means nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The user named by the system properties, or null when allcoinrus.user.uid is unset or empty. */
    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("allcoinrus.user.uid");
        if (uid == null || uid.isEmpty()) return null;
        return new FirebaseUser(uid,
                System.getProperty("allcoinrus.user.email"),
                System.getProperty("allcoinrus.user.name"),
                System.getProperty("allcoinrus.user.photo"));
    }

    /** The signed-in user's id, or null when signed out. */
    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }
}
