// Stand-in for the Dropbox Sync SDK DbxFileSystem: the Dropbox folder replaced by a local folder,
// named by the system property allcoinrus.dropbox.dir (default allcoinrus-dropbox under
// java.io.tmpdir). Files there are always in sync.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {
    private final File root;

    private DbxFileSystem(File root) {
        this.root = root;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException {
        if (account == null) throw new DbxException("no Dropbox account linked");
        File root = new File(System.getProperty("allcoinrus.dropbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "allcoinrus-dropbox").getPath()));
        if (!root.isDirectory() && !root.mkdirs()) throw new DbxException("cannot make folder " + root);
        return new DbxFileSystem(root);
    }

    /**
     * Names map straight onto the local folder, so case counts wherever the local file system
     * makes it count, unlike Dropbox, where paths are case-insensitive.
     */
    private File fileOf(DbxPath path) {
        return new File(root, path.toString());
    }

    public boolean exists(DbxPath path) throws DbxException {
        return fileOf(path).exists();
    }

    public DbxFile create(DbxPath path) throws DbxException {
        File file = fileOf(path);
        try {
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) throw new DbxException("cannot make folder " + parent);
            if (!file.createNewFile()) throw new DbxException("file exists: " + path);
        } catch (DbxException e) {
            throw e;
        } catch (IOException e) {
            throw new DbxException("cannot create " + path + ": " + e.getMessage());
        }
        return new DbxFile(file);
    }

    public DbxFile open(DbxPath path) throws DbxException {
        File file = fileOf(path);
        if (!file.isFile()) throw new DbxException("file not found: " + path);
        return new DbxFile(file);
    }
}
