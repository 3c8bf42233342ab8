package an.osintsev.allcoinrus;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the coin catalogue shipped in assets. On first use the asset is copied to where the app
 * keeps its base, so the user's counts, prices and comments can be written to it.
 * (Context, name): the base lives in the app's folder on external storage
 * ("mysettings" APP_PREFERENCES_BASE_PATH 0).
 * (Context, name, mode): the base lives in the app's private databases folder.
 */
public class ExternalDbOpenHelper {

    private final Context context;
    private final String name;
    private final File file;
    private final int mode;
    private final boolean external;
    private SQLiteDatabase database;

    public ExternalDbOpenHelper(Context context, String name) {
        this.context = context;
        this.name = name;
        File dir = context.getExternalFilesDir(null);
        // without external storage the private folder is used
        this.external = dir != null;
        this.file = external ? new File(dir, name) : context.getDatabasePath(name);
        this.mode = Context.MODE_PRIVATE;
    }

    public ExternalDbOpenHelper(Context context, String name, int mode) {
        this.context = context;
        this.name = name;
        this.external = false;
        this.file = context.getDatabasePath(name);
        this.mode = mode;
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        if (!file.exists()) {
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new SQLException("Cannot copy " + name + ": " + e.toString());
            }
        }
        if (external)
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        else
            database = context.openOrCreateDatabase(name, mode, null);
        return database;
    }

    private void copyDataBase() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        // written under a temporary name first, so a broken copy is never taken for the base
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(file)) throw new IOException("rename " + tmp.getPath());
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) database.close();
        database = null;
    }
}
