// Stand-in for Google Play services GoogleAuthException: a token could not be had. GoogleAccountCredential
// catches it; the stand-in GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
