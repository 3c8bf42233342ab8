package an.osintsev.allcoinrus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Shared helpers of the profile tests: sign-in, server data through the REST API, waiting for callbacks. */
final class ProfileTestSupport {

    static final String ADMIN = "admin@allcoinrus.local";
    static final String MODER = "moder@allcoinrus.local";

    private ProfileTestSupport() {
    }

    /** A uid no earlier run has used. */
    static String uid(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs the user in; also gives Picasso its context (Robolectric creates no manifest providers). */
    static void signIn(String uid, String email) {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        System.setProperty("allcoinrus.user.uid", uid);
        System.setProperty("allcoinrus.user.email", email == null ? "" : email);
        System.setProperty("allcoinrus.user.name", uid);
    }

    static void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.email");
        System.clearProperty("allcoinrus.user.name");
    }

    static JSONObject date(long time) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", new java.text.SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }}.format(new Date(time)));
    }

    /** Creates a Certified user (master key) with the given fields; last seen now unless given. */
    static void user(String uid, JSONObject fields) throws Exception {
        fields.put("UID", uid);
        if (!fields.has("ReportTime")) fields.put("ReportTime", date(System.currentTimeMillis()));
        rest("POST", "classes/Certified", fields);
    }

    /** The Certified fields of a user as the server keeps them. */
    static JSONObject certified(String uid) throws Exception {
        String where = java.net.URLEncoder.encode(new JSONObject().put("UID", uid).toString(), "UTF-8");
        JSONArray rows = rest("GET", "classes/Certified?where=" + where, null).getJSONArray("results");
        return rows.getJSONObject(0);
    }

    /** Calls a cloud function as the app does. */
    static JSONObject call(String function, JSONObject params) throws Exception {
        return rest("POST", "functions/" + function, params);
    }

    private static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "allcoinrus");
        c.setRequestProperty("X-Parse-Master-Key", "allcoinrus-master-local");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds (Parse callbacks come there), at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for the server's answer");
    }
}
