// Stand-in for Google Sign-In GoogleSignInClient: gives the sign-in intent. The intent targets no
// real activity; it carries the account named by the system property allcoinrus.google.account
// (an email) under "authAccount", or none when that is unset, and GoogleSignIn reads the account
// back from the intent that returns.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "an.osintsev.allcoinrus.stub.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT = "authAccount";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        String email = System.getProperty("allcoinrus.google.account");
        if (email != null && !email.isEmpty()) intent.putExtra(EXTRA_ACCOUNT, email);
        return intent;
    }
}
