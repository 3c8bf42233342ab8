// Stand-in for the Dropbox Sync SDK DbxFileStatus: how far a Dropbox file is in sync. Local files
// are always cached, latest and with nothing pending.
package com.dropbox.sync.android;

public class DbxFileStatus {
    public enum PendingOperation {
        NONE, DOWNLOAD
    }

    public final boolean isCached;
    public final boolean isLatest;
    public final PendingOperation pending;

    DbxFileStatus(boolean isCached, boolean isLatest, PendingOperation pending) {
        this.isCached = isCached;
        this.isLatest = isLatest;
        this.pending = pending;
    }
}
