package an.osintsev.allcoinrus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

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

    /** The base the screens open ("mysettings" base path unset: the private databases folder). */
    static SQLiteDatabase base(Context context) {
        return new ExternalDbOpenHelper(context, "allcoins.db", Context.MODE_PRIVATE).openDataBase();
    }
}
