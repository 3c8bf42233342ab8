package an.osintsev.allcoinrus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Small helpers of the catalogue tests: waiting on the main looper, the catalogue db, Parse seeding. */
final class CatalogueTestSupport {

    private CatalogueTestSupport() {
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The view of one row of a RecyclerView, after laying the list out on a tall screen. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView rows, int position) {
        int w = android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY);
        int h = android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY);
        rows.measure(w, h);
        rows.layout(0, 0, 480, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One value of the catalogue db (the app's copy, made on first open). */
    static String dbValue(Context ctx, String sql, String... args) {
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(ctx, "allcoins.db", Context.MODE_PRIVATE);
        try {
            SQLiteDatabase db = helper.openDataBase();
            Cursor c = db.rawQuery(sql, args);
            String value = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return value;
        } finally {
            helper.close();
        }
    }

    static void dbExec(Context ctx, String sql, Object... args) {
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(ctx, "allcoins.db", Context.MODE_PRIVATE);
        try {
            helper.openDataBase().execSQL(sql, args);
        } finally {
            helper.close();
        }
    }

    /** POST to the Parse REST API with the master key; returns the answer's text. */
    static String parse(String path, String json) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("X-Parse-Application-Id", "allcoinrus");
        con.setRequestProperty("X-Parse-Master-Key", "allcoinrus-master-local");
        con.setRequestProperty("Content-Type", "application/json");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
