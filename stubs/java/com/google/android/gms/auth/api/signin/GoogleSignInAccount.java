// Stand-in for Google Sign-In GoogleSignInAccount: the signed-in Google account, by its email.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
