// Stand-in for Google Play services UserRecoverableAuthException: a token needs the user's action,
// started by the intent. GoogleAccountCredential catches it; the stand-in GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
