// Stand-in for the Dropbox Sync SDK DbxFile: an open file in the local folder that replaces
// Dropbox (see DbxFileSystem). It is always in sync, so it has no newer version and never changes
// by itself.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DbxFile {
    private final File file;

    DbxFile(File file) {
        this.file = file;
    }

    public DbxFileStatus getSyncStatus() throws DbxException {
        return new DbxFileStatus(true, true, DbxFileStatus.PendingOperation.NONE);
    }

    /** Null: no newer version than the one open. */
    public DbxFileStatus getNewerStatus() throws DbxException {
        return null;
    }

    public void update() throws DbxException {
    }

    public void addListener(Listener listener) {
    }

    public FileOutputStream getWriteStream() throws IOException {
        return new FileOutputStream(file);
    }

    public FileInputStream getReadStream() throws IOException {
        return new FileInputStream(file);
    }

    public String readString() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public void close() {
    }

    public interface Listener {
        void onFileChange(DbxFile file);
    }
}
