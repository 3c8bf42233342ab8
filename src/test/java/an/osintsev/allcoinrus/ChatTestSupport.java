package an.osintsev.allcoinrus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helpers of the chat area: server data through the REST API with the master key, users, waiting. */
final class ChatTestSupport {

    private ChatTestSupport() {
    }

    static String server() {
        String url = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** A REST call with the master key; the answer's JSON. */
    static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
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
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Calls a cloud function as another client would. */
    static JSONObject call(String function, JSONObject params) throws Exception {
        return rest("POST", "functions/" + function, params);
    }

    /** The objects of a class that match the where clause. */
    static JSONArray find(String className, JSONObject where) throws Exception {
        return rest("GET", "classes/" + className + "?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    /** A new Certified user with a unique uid; returns the uid. */
    static String user(String name, String city) throws Exception {
        String uid = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        rest("POST", "classes/Certified", new JSONObject().put("UID", uid).put("displayname", name).put("city", city)
                .put("ReportTime", new JSONObject().put("__type", "Date").put("iso", "2026-01-01T10:00:00.000Z")));
        return uid;
    }

    /** Signs the user in; also gives Picasso its context (Robolectric creates no manifest providers). */
    static void signIn(String uid, String name) {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        System.setProperty("allcoinrus.user.uid", uid);
        System.setProperty("allcoinrus.user.name", name);
        MyCode.button_pressed = 0;
    }

    static void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.name");
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
