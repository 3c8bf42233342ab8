/*
 * Opens the informational screens from MainActivity's options menu and checks which page each
 * WebView loaded. fromMenu selects a menu item, checks that the started intent targets the
 * expected class, and builds that screen from the same intent. The SMS test provides a local
 * Firebase JSON file and a signed-in user through system properties, and the @After method clears
 * them. It then waits for the price read from MainSetting to show.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CollectionPagesTest {

    /** Opens the screen that the main screen's menu item starts. */
    private static <T extends Activity> T fromMenu(int item, Class<T> screen) {
        // A new MainActivity is built for each call, so every screen starts from a fresh intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(item));
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails early if the menu item opens a different class than expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String page(Activity a, int webView) {
        // Reads the last URL the shadow WebView was asked to load; nothing is fetched.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    @After
    public void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.email");
        // Clears the Firebase file and user properties even when a test fails, so other tests run
        // signed out.
        System.clearProperty("allcoinrus.firebase.db");
    }

    @Test
    public void manualRulesAndDonationPages() {
        ManualActivity m = fromMenu(R.id.mManual, ManualActivity.class);
        assertEquals(m.getString(R.string.httpmanual), page(m, R.id.picview));
        RuleActivity r = fromMenu(R.id.mRules, RuleActivity.class);
        assertEquals(r.getString(R.string.httprule), page(r, R.id.picview));
        DonateActivity a = fromMenu(R.id.mDonate, DonateActivity.class);
        // DonateActivity has two WebViews: webprogress loads donate_stat and webbyi loads donate.
        assertEquals(a.getString(R.string.donate_stat), page(a, R.id.webprogress));
        assertEquals(a.getString(R.string.donate), page(a, R.id.webbyi));
    }

    @Test
    public void smsPageWithItsPriceFromMainSetting() throws Exception {
        File db = File.createTempFile("firebase", ".json");
        // A minimal database in which MainSetting.yandex_sms is 150, the only value the SMS
        // screen's price reads.
        Files.write(db.toPath(), "{\"MainSetting\":{\"yandex_sms\":150}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("allcoinrus.firebase.db", db.getPath());
        System.setProperty("allcoinrus.user.uid", "u1");
        System.setProperty("allcoinrus.user.email", "collector@allcoinrus.local");
        Robolectric.setupContentProvider(PicassoProvider.class); // Robolectric creates no manifest providers
        SMSActivity a = fromMenu(R.id.mSms, SMSActivity.class);
        TextView price = a.findViewById(R.id.price_text);
        // The price arrives asynchronously from the database file, so the test waits until the
        // text view is filled.
        TestSupport.waitFor(() -> price.getText().length() > 0);
        // The number 150 is shown with the suffix "р".
        assertEquals("150р", price.getText().toString());
        // The status view shows the signed-in user's email.
        assertEquals("collector@allcoinrus.local", ((TextView) a.findViewById(R.id.status)).getText().toString());
        assertEquals(a.getString(R.string.yandex_sms), page(a, R.id.webyandex));
    }
}
