package an.osintsev.allcoinrus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Shared by the Collection tests: waiting for background work and the user's catalogue base. */
final class CollectionTestSupport {
    private CollectionTestSupport() {
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** A GET from the Drive server that the app's R.string.drive_root_url names, as the app's token. */
    static String drive(Context context, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(context.getString(R.string.drive_root_url) + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer test");
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The base the screens open ("mysettings" base path unset: the private databases folder). */
    static SQLiteDatabase base(Context context) {
        return new ExternalDbOpenHelper(context, "allcoins.db", Context.MODE_PRIVATE).openDataBase();
    }
}
