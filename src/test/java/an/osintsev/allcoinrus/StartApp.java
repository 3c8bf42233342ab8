/*
 * Turns the launch options into a running activity and reports what it shows. The single test
 * builds the intent from system properties, starts the activity under Robolectric, runs the main
 * looper for start.wait milliseconds (3000 by default), then prints visible text depth-first and
 * renders the decor view into a 480 by 800 bitmap.
 */
package an.osintsev.allcoinrus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start command (run.sh): Robolectric stands in for the device. It starts the launcher, or the
 * activity named by -Dstart.activity with the extras of -Dstart.extras ("i:key=1,s:key=text,b:key=true,l:key=5";
 * a key without a dot gets the app's prefix), prints the screen's visible text and writes it as a PNG (-Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        Intent intent = new Intent();
        // Names are relative to the app package: an empty property starts MainActivity,
        // "AddVKActivity" becomes an.osintsev.allcoinrus.AddVKActivity.
        intent.setClassName("an.osintsev.allcoinrus", "an.osintsev.allcoinrus." + (name.isEmpty() ? "MainActivity" : name));
        String extras = System.getProperty("start.extras", "");
        // Splitting an empty string gives one empty entry, which would fail in substring with
        // indexOf returning -1, so no extras means no loop.
        for (String e : extras.isEmpty() ? new String[0] : extras.split(",")) {
            // For "i:type=2" the parts are i, type and 2, and the key becomes
            // an.osintsev.allcoinrus.type; only the first '=' splits, so a value may hold '=' but
            // not ','.
            String type = e.substring(0, e.indexOf(':'));
            String key = e.substring(e.indexOf(':') + 1, e.indexOf('='));
            String value = e.substring(e.indexOf('=') + 1);
            if (!key.contains(".")) key = "an.osintsev.allcoinrus." + key;
            switch (type) {
                case "i": intent.putExtra(key, Integer.parseInt(value)); break;
                case "l": intent.putExtra(key, Long.parseLong(value)); break;
                case "b": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                // Any type letter other than i, l or b, s included, stores the value as a String.
                default: intent.putExtra(key, value);
            }
        }
        // Robolectric starts no content providers of the manifest: Picasso's gives Picasso.get() its context
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The class comes from the intent's component, so a wrong name fails with
        // ClassNotFoundException before anything starts.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // The wait is a fixed time, not a condition: the looper is idled every 50 ms so results
        // posted from other threads run before the screen is read.
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.wait", "3000"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(root);
        // The root is measured EXACTLY and laid out at 480 by 800 before drawing, so the picture
        // has that screen size.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without start.png the picture goes to target/screen.png; PNG ignores the quality
        // argument.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A view that is not visible is skipped with all its children; any visible TextView with text,
     * buttons included, is printed, children in index order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
