package an.osintsev.allcoinrus;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a document picked through the system picker into a file the app can use by path.
 */
public class FileUtil {

    /**
     * Copies the document behind uri into a new file in the app's cache folder, named after the
     * document, and returns that file.
     */
    public static File from(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index != -1 && cursor.moveToFirst()) name = cursor.getString(index);
            cursor.close();
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) name = "file";
        name = name.substring(name.lastIndexOf('/') + 1);
        // a new name every time, so one coin's picture never replaces another's
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
