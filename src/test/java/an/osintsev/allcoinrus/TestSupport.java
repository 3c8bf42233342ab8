package an.osintsev.allcoinrus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Helpers of all the tests: the signed-in user, server data through the Parse REST API with the master key,
 * waiting for callbacks on the main looper, the catalogue db, the Drive stand-in.
 */
final class TestSupport {

    static final String ADMIN = "admin@allcoinrus.local";
    static final String MODER = "moder@allcoinrus.local";
    /** Every exchange test user's UID starts with this, so a test can remove what earlier runs left. */
    static final String PREFIX = "exch-";

    private TestSupport() {
    }

    // ---- the signed-in user ----

    /** A uid no earlier run has used. */
    static String uid(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    static void signIn(String uid, String email) {
        signIn(uid, email, uid);
    }

    /**
     * Signs a user in (the Firebase Auth stand-in reads these; a null email is none) with automatic time on;
     * also gives Picasso its context (Robolectric creates no manifest providers).
     */
    static void signIn(String uid, String email, String name) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        System.setProperty("allcoinrus.user.uid", uid);
        if (email == null) System.clearProperty("allcoinrus.user.email");
        else System.setProperty("allcoinrus.user.email", email);
        System.setProperty("allcoinrus.user.name", name);
        MyCode.button_pressed = 0;
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    static void signOut() {
        System.clearProperty("allcoinrus.user.uid");
        System.clearProperty("allcoinrus.user.email");
        System.clearProperty("allcoinrus.user.name");
    }

    /** A finger held on the view of a shown row past the long-press time, then lifted. */
    static void hold(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Parse callbacks come there); fails the test after 15 s. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        fail("timed out waiting");
        return false;
    }

    // ---- the Parse server (-Dparse.url), with the master key ----

    /** A REST call; body is JSON text or a JSONObject (or null); the answer's JSON (an error answer too). */
    static JSONObject rest(String method, String path, Object body) throws Exception {
        String base = System.getProperty("parse.url", "http://127.0.0.1:1337/parse/");
        HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/$", "") + "/" + path).openConnection();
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
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text.isEmpty() ? "{}" : text);
        }
    }

    /** Calls a cloud function as another client would; the whole answer ({"result": ...} or {"code", "error"}). */
    static JSONObject call(String function, Object params) throws Exception {
        return rest("POST", "functions/" + function, params);
    }

    /** The objects of a class that match the where clause (JSON text or a JSONObject). */
    static JSONArray find(String className, Object where) throws Exception {
        return rest("GET", "classes/" + className + "?limit=1000&where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    /** Creates an object; returns its objectId. */
    static String create(String className, Object json) throws Exception {
        return rest("POST", "classes/" + className, json).getString("objectId");
    }

    static JSONObject get(String className, String id) throws Exception {
        return rest("GET", "classes/" + className + "/" + id, null);
    }

    /** Empties the classes, so each test sees only its own data. */
    static void purge(String... classNames) throws Exception {
        for (String cls : classNames) rest("DELETE", "purge/" + cls, null);
    }

    static JSONObject date(long time) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", f.format(new Date(time)));
    }

    // ---- users (Certified) and their balance ----

    /** Creates a Certified user with the given fields; last seen now unless given. */
    static void user(String uid, JSONObject fields) throws Exception {
        fields.put("UID", uid);
        if (!fields.has("ReportTime")) fields.put("ReportTime", date(System.currentTimeMillis()));
        create("Certified", fields);
    }

    /** A new Certified user of a city, last seen on 1 January 2026; returns the uid. */
    static String user(String name, String city) throws Exception {
        String uid = uid("u");
        user(uid, new JSONObject().put("displayname", name).put("city", city)
                .put("ReportTime", new JSONObject().put("__type", "Date").put("iso", "2026-01-01T10:00:00.000Z")));
        return uid;
    }

    /** Removes the rows of earlier exchange test users of this name, then makes a Certified user of Тула seen now. */
    static String user(String name, int money, boolean advanced) throws Exception {
        for (String cls : new String[]{"Certified", "Have", "Want", "PrivateMessage"}) {
            String field = cls.equals("PrivateMessage") ? "id_from" : "UID";
            JSONArray rows = find(cls, "{\"" + field + "\":{\"$regex\":\"^" + PREFIX + name + "-\"}}");
            for (int i = 0; i < rows.length(); i++) rest("DELETE", "classes/" + cls + "/" + rows.getJSONObject(i).getString("objectId"), null);
        }
        String uid = PREFIX + name + "-" + System.nanoTime();
        long until = System.currentTimeMillis() + (advanced ? 1 : -1) * 86400000L;
        user(uid, new JSONObject().put("displayname", name).put("city", "Тула").put("money", money).put("advanced", date(until)));
        return uid;
    }

    /** The Certified fields of a user as the server keeps them. */
    static JSONObject certified(String uid) throws Exception {
        return find("Certified", new JSONObject().put("UID", uid)).getJSONObject(0);
    }

    /** Gives the user (a new Certified row in place of the old ones) this balance. */
    static void money(String uid, int money) throws Exception {
        JSONArray old = find("Certified", new JSONObject().put("UID", uid));
        for (int i = 0; i < old.length(); i++) rest("DELETE", "classes/Certified/" + old.getJSONObject(i).getString("objectId"), null);
        create("Certified", "{\"UID\":\"" + uid + "\",\"displayname\":\"" + uid + "\",\"img\":\"\",\"money\":" + money + "}");
    }

    /** The user's balance as the server keeps it (the shop makes an unknown user with 0). */
    static int moneyOf(String uid) throws Exception {
        return call("GetShopCertified", new JSONObject().put("UID", uid)).getJSONObject("result").optInt("money");
    }

    // ---- area data ----

    /** Puts coin idMonet on the user's have (Have) or want (Want) list through AddHave / AddWant. */
    static void add(String cls, String uid, int idMonet, String name) throws Exception {
        call("Add" + cls, "{\"idMonet\":" + idMonet + ",\"UID\":\"" + uid + "\",\"NameMonet\":\"" + name
                + "\",\"YearMint\":\"1924\",\"Razdel\":\"РСФСР\",\"Pic\":\"r" + idMonet + "\",\"Price\":0}");
    }

    /** A seller (with the seller subscription bought in the shop) offering the given catalogue coins. */
    static String seller(int... idMonets) throws Exception {
        String uid = uid("buy");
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
        String user = create("Certified", "{\"UID\":\"" + uid + "\",\"displayname\":\"" + name + "\"}");
        Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        month.add(Calendar.MONTH, monthsAgo);
        create("LeaderADS", "{\"UID\":\"" + uid + "\",\"period\":\"" + String.format("%tY-%<tm", month)
                + "\",\"count_pot\":1,\"score\":" + System.currentTimeMillis() / 1000
                + ",\"Certified_TO\":{\"__type\":\"Pointer\",\"className\":\"Certified\",\"objectId\":\"" + user + "\"}}");
    }

    // ---- the device: catalogue db, lists, Drive ----

    /** The catalogue db the screens open ("mysettings" base path unset: the private databases folder). */
    static SQLiteDatabase base(Context context) {
        return new ExternalDbOpenHelper(context, "allcoins.db", Context.MODE_PRIVATE).openDataBase();
    }

    /** One value of the catalogue db. */
    static String dbValue(Context context, String sql, String... args) {
        try (Cursor c = base(context).rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The view of one row of a RecyclerView, after laying the list out on a tall screen. */
    static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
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
}
