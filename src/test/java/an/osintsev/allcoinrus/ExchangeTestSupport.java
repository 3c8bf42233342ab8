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
import java.util.function.BooleanSupplier;

/**
 * Test support of the exchange tests: server data through the REST API with the master key,
 * the signed-in user, and waiting for Parse callbacks on the main looper.
 */
final class ExchangeTestSupport {

    /** Every test user's UID starts with this, so a test can remove what earlier runs left. */
    static final String PREFIX = "exch-";

    private ExchangeTestSupport() {
    }

    static JSONObject rest(String method, String path, String body) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "allcoinrus");
        c.setRequestProperty("X-Parse-Master-Key", "allcoinrus-master-local");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Calls a cloud function; returns the whole answer ({"result": ...} or {"code", "error"}). */
    static JSONObject call(String function, String params) throws Exception {
        return rest("POST", "functions/" + function, params);
    }

    /** Removes the rows of earlier test users, then makes a Certified user seen now. */
    static String user(String name, int money, boolean advanced) throws Exception {
        for (String cls : new String[]{"Certified", "Have", "Want", "PrivateMessage"}) {
            String field = cls.equals("PrivateMessage") ? "id_from" : "UID";
            String where = java.net.URLEncoder.encode("{\"" + field + "\":{\"$regex\":\"^" + PREFIX + name + "-\"}}", "UTF-8");
            JSONArray rows = rest("GET", "classes/" + cls + "?limit=1000&where=" + where, null).optJSONArray("results");
            for (int i = 0; rows != null && i < rows.length(); i++)
                rest("DELETE", "classes/" + cls + "/" + rows.getJSONObject(i).getString("objectId"), null);
        }
        String uid = PREFIX + name + "-" + System.nanoTime();
        long until = System.currentTimeMillis() + (advanced ? 1 : -1) * 86400000L;
        rest("POST", "classes/Certified", "{\"UID\":\"" + uid + "\",\"displayname\":\"" + name + "\",\"city\":\"Тула\",\"money\":" + money
                + ",\"ReportTime\":" + date(System.currentTimeMillis()) + ",\"advanced\":" + date(until) + "}");
        return uid;
    }

    private static String date(long time) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return "{\"__type\":\"Date\",\"iso\":\"" + f.format(new java.util.Date(time)) + "\"}";
    }

    /** Puts coin idMonet on the user's have (Have) or want (Want) list through AddHave / AddWant. */
    static void add(String cls, String uid, int idMonet, String name) throws Exception {
        call("Add" + cls, "{\"idMonet\":" + idMonet + ",\"UID\":\"" + uid + "\",\"NameMonet\":\"" + name
                + "\",\"YearMint\":\"1924\",\"Razdel\":\"РСФСР\",\"Pic\":\"r" + idMonet + "\",\"Price\":0}");
    }

    static int money(String uid) throws Exception {
        return call("GetUserMoney", "{\"UID\":\"" + uid + "\"}").getJSONObject("result").getInt("money");
    }

    /** Signs the user in; also gives Picasso its context (its provider is not merged into the manifest here). */
    static void signIn(String uid, String name) {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        System.setProperty("allcoinrus.user.uid", uid);
        System.setProperty("allcoinrus.user.name", name);
    }

    static void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.name");
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
