// Stand-in for the Dropbox Sync SDK DbxAccount: a linked Dropbox account (see DbxAccountManager).
package com.dropbox.sync.android;

public class DbxAccount {
    DbxAccount() {
    }
}
