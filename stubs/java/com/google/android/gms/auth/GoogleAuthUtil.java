// Stand-in for Google Play services GoogleAuthUtil, as GoogleAccountCredential of the Drive client
// calls it: no Google sign-in here, so every account gets the same fixed local token, which the
// local Drive server (stubs/drive) accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String LOCAL_TOKEN = "allcoinrus-local-token";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        return LOCAL_TOKEN;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
