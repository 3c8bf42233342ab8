package an.osintsev.allcoinrus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Shared helpers of the Buying* tests: the signed-in user, server calls with the master key, waits. */
final class BuyingSupport {

    private BuyingSupport() {
    }

    /** A fresh uid, so that each test has its own server data. */
    static String newUid() {
        return "buy" + System.nanoTime();
    }

    static void signIn(String uid, String email) {
        System.setProperty("allcoinrus.user.uid", uid);
        System.setProperty("allcoinrus.user.email", email);
        System.setProperty("allcoinrus.user.name", "Тест " + uid);
        MyCode.button_pressed = 0;
        // Robolectric creates no manifest providers: Picasso.get() needs its provider's context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.email");
        System.clearProperty("allcoinrus.user.name");
    }

    /** Calls a cloud function with the master key; returns the JSON answer (an error answer too). */
    static String call(String function, String json) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "functions/" + function).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "allcoinrus");
        c.setRequestProperty("X-Parse-Master-Key", "allcoinrus-master-local");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The user's balance as the server keeps it. */
    static String money(String uid) throws Exception {
        return call("GetShopCertified", "{\"UID\":\"" + uid + "\"}").replaceAll(".*\"money\":(-?\\d+).*", "$1");
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
