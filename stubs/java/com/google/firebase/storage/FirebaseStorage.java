// Replacement for Firebase Storage: files are kept in a local folder (system property
// allcoinrus.storage.dir, default allcoinrus-storage in java.io.tmpdir); a stored file's
// download URL is its file:// URI.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the folder. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        String dir = System.getProperty("allcoinrus.storage.dir");
        if (dir == null || dir.isEmpty()) return new File(System.getProperty("java.io.tmpdir"), "allcoinrus-storage");
        return new File(dir);
    }
}
