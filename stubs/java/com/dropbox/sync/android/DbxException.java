// Stand-in for the Dropbox Sync SDK DbxException: a Dropbox file operation failed.
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException {
    public DbxException(String message) {
        super(message);
    }
}
