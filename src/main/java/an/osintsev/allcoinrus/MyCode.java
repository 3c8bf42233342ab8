package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.parse.ParseCloud;
import com.parse.ParseException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shared helpers and state used by many screens.
 */
public class MyCode {

    /**
     * Time of the last accepted button press; screens ignore presses that come too soon after it.
     */
    public static long button_pressed = 0;

    /**
     * Set when the collection has changed since the last backup.
     */
    public static boolean needsave = false;

    /**
     * Coin ids (monets._id) that have varieties in res/xml/razn.xml, red (rare, "RAR") varieties
     * among them, varieties in res/xml/raznrf.xml, a history page in assets/history and sales in
     * the res/raw data files. Filled by LoadLists.
     */
    public static final ArrayList<Integer> idraznovid = new ArrayList<>();
    public static final ArrayList<Integer> idred = new ArrayList<>();
    public static final ArrayList<Integer> idrf = new ArrayList<>();
    public static final ArrayList<Integer> idhistory = new ArrayList<>();
    public static final ArrayList<Integer> id_list_proxod = new ArrayList<>();

    /**
     * Fills the coin id lists from the bundled data that the variety, history and sales screens
     * read. Called once at start, before any screen looks at the lists.
     */
    public static void LoadLists(Context ctx) {
        idraznovid.clear();
        idred.clear();
        idrf.clear();
        idhistory.clear();
        id_list_proxod.clear();
        ReadRazn(ctx, R.xml.razn, idraznovid, idred);
        ReadRazn(ctx, R.xml.raznrf, idrf, null);
        try {
            String[] pages = ctx.getAssets().list("history");
            if (pages != null)
                for (String page : pages)
                    if (page.endsWith(".html")) AddId(idhistory, page.substring(0, page.length() - 5));
        } catch (Exception e) {
            Log.e("MyCode", "history: " + e.toString());
        }
        // the same files ProxodActivity reads by id_general
        int[] files = {R.raw.data0, R.raw.data1, R.raw.data2, R.raw.data3, R.raw.data4, R.raw.data67,
                R.raw.data8, R.raw.data9, R.raw.data10};
        for (int file : files) {
            try {
                InputStream is = ctx.getResources().openRawResource(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) text.append(line).append('\n');
                reader.close();
                Iterator<String> keys = new JSONObject(text.toString()).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.startsWith("id_coins")) AddId(id_list_proxod, key.substring(8));
                }
            } catch (Exception e) {
                Log.e("MyCode", "proxod: " + e.toString());
            }
        }
    }

    // Adds the category of every <catalog>; a variety priced "RAR" also puts it in red.
    private static void ReadRazn(Context ctx, int xml, ArrayList<Integer> ids, ArrayList<Integer> red) {
        try {
            XmlResourceParser parser = ctx.getResources().getXml(xml);
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("catalog")) {
                    String category = parser.getAttributeValue(null, "category");
                    AddId(ids, category);
                    if (red != null && ("RAR".equals(parser.getAttributeValue(null, "vf"))
                            || "RAR".equals(parser.getAttributeValue(null, "xf"))))
                        AddId(red, category);
                }
                parser.next();
            }
            parser.close();
        } catch (Exception e) {
            Log.e("MyCode", "razn: " + e.toString());
        }
    }

    private static void AddId(ArrayList<Integer> ids, String id) {
        try {
            Integer n = Integer.valueOf(id.trim());
            if (!ids.contains(n)) ids.add(n);
        } catch (NumberFormatException | NullPointerException e) {
            Log.e("MyCode", "id: " + id);
        }
    }

    public static void alert(String str, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialog);
        builder.setMessage(str);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * True when the device takes its time from the network, so the clock cannot be set by hand.
     */
    public static boolean isTimeAutomatic(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Checks the mobile network, then Wi-Fi. Any exception counts as
     * offline.
     */
    public static boolean isNetworkOnline(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * The user's photo address, or "" when the account has none.
     */
    public static String GetDisplayImg(FirebaseUser user) {
        if (user == null || user.getPhotoUrl() == null) return "";
        return user.getPhotoUrl().toString();
    }

    private static String Key(Context ctx) {
        return DeCode.decode(ctx.getString(R.string.GarryKey), DeCode.GetKey(ctx.getString(R.string.TrueKey), ctx.getString(R.string.default_web_client_id).substring(4, 14)));
    }

    /**
     * Marks the user as online now. Waits for the server; callers ignore a failure.
     * Cloud function "UpdateOnline", params: UID.
     */
    public static void UpdateOnline(String uid, Context ctx) throws ParseException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", uid);
        params.put(ctx.getString(R.string.MyKey), Key(ctx));
        ParseCloud.callFunction("UpdateOnline", params);
    }

    /**
     * Records a page load (type 0, text = url) or a load error (type 1, text = description).
     * Cloud function "Analytics", params: app, setid, type, text.
     */
    public static void Analytics(String app, String setid, int type, String text, Context ctx) throws ParseException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app", app);
        params.put("setid", setid);
        params.put("type", type);
        params.put("text", text);
        params.put(ctx.getString(R.string.MyKey), Key(ctx));
        ParseCloud.callFunction("Analytics", params);
    }

    public static String Lower(String str) {
        return str.toLowerCase();
    }

    /**
     * The code the user types: the first 10 characters of a hex hash.
     */
    public static String GetCode(String hash) {
        return hash.substring(0, Math.min(10, hash.length()));
    }

    /**
     * The short device id shown to the user: the first 8 characters of a hex hash.
     */
    public static String GetCode8(String hash) {
        return hash.substring(0, Math.min(8, hash.length()));
    }

    /**
     * Reverses the hash text between the two hashing rounds of the code check.
     */
    public static String mdTest(String hash) {
        return new StringBuilder(hash).reverse().toString();
    }

    /**
     * True for the top ("mega") full version: bits 1 and 8 of fullversion are both set.
     */
    public static boolean ExecuteMozg(int fullversion) {
        return (fullversion & 0x02) == 0x02 && (fullversion & 0x100) == 0x100;
    }

    /**
     * Minutes as text, e.g. 1565 gives "1 д. 2 ч. 5 мин.".
     */
    public static String IntToTimeRewardStr(int minutes) {
        int days = minutes / (24 * 60);
        int hours = (minutes / 60) % 24;
        String str = "";
        if (days > 0) str = days + " д. ";
        if (days > 0 || hours > 0) str = str + hours + " ч. ";
        return str + (minutes % 60) + " мин.";
    }

    public static String twoDigitString(Integer number) {
        return number < 10 ? "0" + number : number.toString();
    }

    public static String threeDigitString(Integer number) {
        return number < 10 ? "00" + number : number < 100 ? "0" + number : number.toString();
    }
}
