// Replacement for Firebase Storage: a path in the local storage folder (see FirebaseStorage).
// Custom metadata of a file is kept in a properties file under the folder's .metadata/.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A path below this one; the path may hold several names separated by '/'. */
    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (name.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(name);
        }
        return new StorageReference(b.toString());
    }

    /** Stores the file's content at this path, replacing what was there. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(file(), uri);
    }

    /** The file:// URI of the stored file; fails when nothing is stored at this path. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at " + path));
        return Tasks.forResult(Uri.fromFile(f));
    }

    /** Adds the custom metadata to the stored file's; fails when nothing is stored at this path. */
    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        if (!file().isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at " + path));
        File metaFile = new File(new File(FirebaseStorage.folder(), ".metadata"), path + ".properties");
        try {
            Properties p = new Properties();
            if (metaFile.isFile()) {
                try (InputStream in = new FileInputStream(metaFile)) {
                    p.load(in);
                }
            }
            for (Map.Entry<String, String> e : metadata.custom.entrySet()) {
                if (e.getValue() == null) p.remove(e.getKey());
                else p.setProperty(e.getKey(), e.getValue());
            }
            File dir = metaFile.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            try (OutputStream out = new FileOutputStream(metaFile)) {
                p.store(out, null);
            }
            Map<String, String> custom = new LinkedHashMap<>();
            for (String key : p.stringPropertyNames()) custom.put(key, p.getProperty(key));
            return Tasks.forResult(new StorageMetadata(custom));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    /** The bytes behind a file:// or content:// URI (the latter through the app's ContentResolver). */
    static byte[] read(Uri uri) throws IOException {
        InputStream in;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = application().getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException(uri.toString());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The running application (Firebase gets it at start-up; the app gives this replacement none). */
    private static Context application() throws IOException {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app == null) throw new IOException("No application context to read content URIs");
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
