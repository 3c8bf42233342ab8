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
        return request("functions/" + function, json);
    }

    private static String request(String path, String json) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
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

    /** Objects of a class matching a where clause (JSON), as the server keeps them. */
    static String find(String className, String where) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "classes/" + className + "?where="
                + java.net.URLEncoder.encode(where, "UTF-8")).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "allcoinrus");
        c.setRequestProperty("X-Parse-Master-Key", "allcoinrus-master-local");
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** A seller (with the seller subscription bought in the shop) offering the given catalogue coins. */
    static String seller(int... idMonets) throws Exception {
        String uid = newUid();
        call("AddMonetAdmin", "{\"UID\":\"" + uid + "\",\"coins\":100,\"myUID\":\"admin\"}");
        call("ByiShopItem", "{\"UID\":\"" + uid + "\",\"type\":0,\"id_shop\":1}");
        for (int id : idMonets) {
            call("AddBuy", "{\"UID\":\"" + uid + "\",\"idMonet\":" + id + ",\"NameMonet\":\"Монета " + id
                    + "\",\"YearMint\":\"1924\",\"Price\":" + (100 + id) + ",\"Qulity\":1}");
        }
        return uid;
    }

    /** A user in the free-coins contest of this month (monthsAgo 0) or an earlier one, on top by score. */
    static void leader(String uid, String name, int monthsAgo) throws Exception {
        String user = post("Certified", "{\"UID\":\"" + uid + "\",\"displayname\":\"" + name + "\"}");
        java.util.Calendar month = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        month.add(java.util.Calendar.MONTH, monthsAgo);
        post("LeaderADS", "{\"UID\":\"" + uid + "\",\"period\":\"" + String.format("%tY-%<tm", month)
                + "\",\"count_pot\":1,\"score\":" + System.currentTimeMillis() / 1000
                + ",\"Certified_TO\":{\"__type\":\"Pointer\",\"className\":\"Certified\",\"objectId\":\"" + user + "\"}}");
    }

    /** Creates an object with the master key; returns its objectId. */
    static String post(String className, String json) throws Exception {
        return request("classes/" + className, json).replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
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
