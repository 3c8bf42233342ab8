package an.osintsev.allcoinrus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Test support of the notice board and draw tests: server data through the REST API, the signed-in user, waits. */
final class AuctionTestSupport {

    private AuctionTestSupport() {
    }

    static String rest(String method, String path, String json) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/$", "") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "allcoinrus");
        c.setRequestProperty("X-Parse-Master-Key", "allcoinrus-master-local");
        c.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) buf.write(b);
        return buf.toString("UTF-8");
    }

    /** Empties the classes of this area, so each test sees only its own data. */
    static void purge() throws Exception {
        for (String cls : new String[]{"Auction", "AuctionChat", "Draw", "DrawUser"}) rest("DELETE", "/purge/" + cls, null);
    }

    static String create(String cls, String json) throws Exception {
        return new JSONObject(rest("POST", "/classes/" + cls, json)).getString("objectId");
    }

    static JSONObject get(String cls, String id) throws Exception {
        return new JSONObject(rest("GET", "/classes/" + cls + "/" + id, null));
    }

    static JSONArray find(String cls, String where) throws Exception {
        return new JSONObject(rest("GET", "/classes/" + cls + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)).getJSONArray("results");
    }

    static void money(String uid, int money) throws Exception {
        JSONArray old = find("Certified", "{\"UID\":\"" + uid + "\"}");
        for (int i = 0; i < old.length(); i++) rest("DELETE", "/classes/Certified/" + old.getJSONObject(i).getString("objectId"), null);
        create("Certified", "{\"UID\":\"" + uid + "\",\"displayname\":\"" + uid + "\",\"img\":\"\",\"money\":" + money + "}");
    }

    static int moneyOf(String uid) throws Exception {
        return find("Certified", "{\"UID\":\"" + uid + "\"}").getJSONObject(0).getInt("money");
    }

    /** Signs a user in (the Firebase Auth stand-in reads these) with automatic time on. */
    static void signIn(String uid, String email) {
        System.setProperty("allcoinrus.user.uid", uid);
        System.setProperty("allcoinrus.user.email", email);
        System.setProperty("allcoinrus.user.name", "User " + uid);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    static void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.email");
        System.clearProperty("allcoinrus.user.name");
    }

    /** Runs the main looper until the condition holds (Parse callbacks come there), at most 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
