// Stand-in for Google Sign-In GoogleSignIn: a sign-in service, so no Google is reached. The
// sign-in result intent gives the account it carries under "authAccount" (see
// GoogleSignInClient); with none, the sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        if (email == null) return Tasks.forException(new Exception("Google sign-in: no account signed in"));
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
