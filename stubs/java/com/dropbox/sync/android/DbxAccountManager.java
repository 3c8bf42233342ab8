// Stand-in for the Dropbox Sync SDK DbxAccountManager: linking a Dropbox account is sign-in, so it
// stands in. An account counts as linked only while the system property allcoinrus.dropbox.linked
// is "true"; startLink and unlink change nothing.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;

public class DbxAccountManager {
    private DbxAccountManager() {
    }

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager();
    }

    public boolean hasLinkedAccount() {
        return "true".equals(System.getProperty("allcoinrus.dropbox.linked"));
    }

    /** The linked account, or null when none is linked. */
    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount() : null;
    }

    public void startLink(Activity activity, int requestCode) {
    }

    public void unlink() {
    }
}
