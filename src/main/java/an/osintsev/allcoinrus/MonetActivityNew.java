/*
 * Lists the coins of one catalogue section from the local allcoins.db and lets the user edit them.
 * onCreate reads the section id, loads the rows with FillDate, lays them out with SetAds, and
 * builds MonetRecycler over those same lists. Later code changes the lists in place and refreshes
 * the view through notifyData. Without the full version flag, two native ads are requested; each
 * one fills its slot or removes it. The user's have, want and buy marks come from a Parse cloud
 * function, and onActivityResult writes values returned by the edit screens to the row and to the
 * database.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The coin list of one catalogue section (general._id in the extra id_general), read from
 * allcoins.db. A row tap opens the coin card, the collection editor, the sales, the own price or
 * the coin's series list, and writes back what they return.
 */
public class MonetActivityNew extends AppCompatActivity implements MonetRecycler.ItemClickListener {

    /**
     * Request codes for the collection editor and the coin card. The price and series screens use
     * 15 and 11034, and expect the same number back as the result code.
     */
    private static final int REQUEST_ADD = 11001;
    private static final int REQUEST_CARD = 11002;

    /**
     * Stays -1 until read from the intent extra; it selects the section in FillDate's query.
     */
    private int id_general = -1;
    /**
     * Set by FillDate from the first coin row and then kept; it stays -1 if the section has no
     * coins.
     */
    private int id_subgeneral = -1;
    /**
     * Stored base-location setting: 0 picks one ExternalDbOpenHelper constructor, and any other
     * value, including the missing default, picks the other.
     */
    private int path = -1;
    /**
     * The stored "typemozg" flag; when true, no ad rows are laid out and no ads are requested.
     */
    private boolean mozg = false;
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private SharedPreferences sp;
    MonetRecycler adapter;
    NativeAd nativeView1 = null;
    NativeAd nativeView2 = null;
    private final ArrayList<MonetList> MonetList_list = new ArrayList<>();
    /**
     * One entry per list row: (0, i) is the coin at index i of MonetList_list, and (1, -1) and (1,
     * -2) are the two ad slots.
     */
    private final List<Pair<Integer, Integer>> mData = new ArrayList<>();
    /**
     * Handed to the adapter at construction, so SetMarks refills these lists in place instead of
     * replacing them.
     */
    private final ArrayList<Integer> id_have = new ArrayList<>();
    private final ArrayList<Integer> id_want = new ArrayList<>();
    private final ArrayList<Integer> id_buy = new ArrayList<>();

    // The two native-ad slots of the list: -1 and -2 in mData.
    private final NativeAdLoadListener mNativeAdLoadListener1 = new NativeAdLoadListener() {
        @Override
        public void onAdLoaded(final NativeAd nativeAd) {
            runOnUiThread(new Runnable() {
                /**
                 * Keeps the ad on the activity before passing it to the adapter's first slot, then refreshes.
                 */
                public void run() {
                    nativeView1 = nativeAd;
                    adapter.SetNative1(nativeView1);
                    notifyData();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(AdRequestError error) {
            // When the first ad fails, its row is dropped from mData so no empty ad row remains.
            RemoveAds(-1);
        }
    };
    private final NativeAdLoadListener mNativeAdLoadListener2 = new NativeAdLoadListener() {
        @Override
        public void onAdLoaded(final NativeAd nativeAd) {
            runOnUiThread(new Runnable() {
                /**
                 * Keeps the ad on the activity before passing it to the adapter's second slot, then refreshes.
                 */
                public void run() {
                    nativeView2 = nativeAd;
                    adapter.SetNative2(nativeView2);
                    notifyData();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(AdRequestError error) {
            RemoveAds(-2);
        }
    };

    /**
     * Does nothing until onCreate has built the adapter.
     */
    final synchronized void notifyData() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.monet_main);
        id_general = getIntent().getIntExtra("an.osintsev.allcoinrus.id_general", -1);
        setTitle(getIntent().getStringExtra("an.osintsev.allcoinrus.name"));

        path = getSharedPreferences("mysettings", MODE_PRIVATE).getInt(getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        mozg = getSharedPreferences("mysettings", MODE_PRIVATE).getBoolean("typemozg", false);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // FillDate must run first: SetAds counts its rows, and the adapter takes id_subgeneral,
        // which FillDate sets. The ad objects are still null at this point; the load listeners
        // pass them in later.
        FillDate();
        SetAds();
        RecyclerView recyclerView = findViewById(R.id.recyclerViewMonet);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MonetRecycler(this, MonetList_list, this, mData, nativeView1, nativeView2, id_have, id_want, id_buy,
                true, true, id_general, mozg, mozg, sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0").equals("0"), true, true,
                sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true),
                sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true),
                sp.getBoolean(getString(R.string.APP_PREFERENCES_ERROR), true),
                sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true),
                sp.getBoolean(getString(R.string.APP_PREFERENCES_COLORS), true),
                true, id_subgeneral, true, true);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Each loader has its own listener, so each ad lands in a fixed slot.
        if (!mozg) {
            NativeAdLoader loader1 = new NativeAdLoader(this);
            loader1.setAdLoadListener(mNativeAdLoadListener1);
            loader1.loadAd(new NativeAdRequestConfiguration.Builder(getString(R.string.native_easy))
                    .setShouldLoadImagesAutomatically(true).build());
            NativeAdLoader loader2 = new NativeAdLoader(this);
            loader2.setAdLoadListener(mNativeAdLoadListener2);
            loader2.loadAd(new NativeAdRequestConfiguration.Builder(getString(R.string.native_easy))
                    .setShouldLoadImagesAutomatically(true).build());
        }
        // The marks arrive later; until then the three mark lists are empty.
        HaveWantBuy();
    }

    // Reads the section's coins with the filters of the user's settings (as MyCollection counts them),
    // in the order of R.array.StrNameSort: by year, by nominal, by name.
    private void FillDate() {
        // Indexed by the sort setting, whose default "0" sorts by year; equal keys fall back to
        // _id, so the order is stable.
        String[] order = {"monets.year", "monets.nominal", "monets.name"};
        String filter = "";
        // Each setting that is switched off adds one condition. The show-check setting defaults to
        // off, so " and monets.pokaz=1 " is added by default; with rarities also off, " and
        // monets.raritet!=2 " is added too.
        if (!sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true)) filter += " and monets.show=0 ";
        if (!sp.getBoolean(getString(R.string.APP_PREFERENCES_ERROR), true)) filter += " and (monets.error=0 or monets.value>0) ";
        if (!sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true)) filter += " and monets.raritet!=2 ";
        if (!sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK), false)) filter += " and monets.pokaz=1 ";
        if (!sp.getBoolean(getString(R.string.APP_PREFERENCES_COLORS), true)) filter += " and not(monets.name LIKE '%в цвете%') ";
        // Cleared before the query, so after a database error the list is left empty.
        MonetList_list.clear();
        try {
            // A sort value that is not a number or not 0..2, like any database error, lands in the
            // catch and shows a toast; finally closes the helper either way.
            OpenDB();
            Cursor c = database.rawQuery("select monets._id, monets.name, monets.year, monets.dvor, monets.price, monets.value,"
                    + " monets.quality, monets.raritet, monets.coment, monets.myprice, monets.nominal, monets.pic_revers,"
                    + " monets.raznovid, monets.revers, monets.id_subgeneral from monets INNER JOIN subgeneral"
                    + " On monets.id_subgeneral = subgeneral._id where subgeneral.id_general=?" + filter
                    + " ORDER BY " + order[Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"))]
                    + ", monets._id ASC", new String[]{Integer.toString(id_general)});
            while (c.moveToNext()) {
                MonetList m = new MonetList();
                m.idlist = c.getInt(0);
                m.namelist = c.getString(1);
                m.year = c.getString(2);
                m.dvor = c.getString(3);
                m.price = c.getString(4);
                m.nnmonet = c.getInt(5);
                m.nquality = c.getInt(6);
                m.raritet = c.getInt(7);
                m.s_comment = c.getString(8);
                m.s_myprice = c.getString(9);
                m.nominal_list = c.getInt(10);
                m.s_pic_revers = c.getString(11);
                m.raznovid_list = c.getInt(12);
                m.list = c.getString(13);
                // Only the first row in the chosen order sets it.
                if (id_subgeneral == -1) id_subgeneral = c.getInt(14);
                MonetList_list.add(m);
            }
            c.close();
        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        } finally {
            CloseDB();
        }
    }

    // Coin rows, and without the full version the two ad rows after the 4th and the 14th coin.
    private void SetAds() {
        // Example with 20 coins: coins 0..3 take rows 0..3, slot -1 is row 4, coins 4..13 take
        // rows 5..14, slot -2 is row 15 and coins 14..19 take rows 16..21. A section with fewer
        // than 4 coins gets no ad rows, and one with 4 to 13 coins gets only the first.
        mData.clear();
        for (int i = 0; i < MonetList_list.size(); i++) {
            mData.add(new Pair<>(0, i));
            if (!mozg && i == 3) mData.add(new Pair<>(1, -1));
            if (!mozg && i == 13) mData.add(new Pair<>(1, -2));
        }
    }

    private void RemoveAds(int slot) {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = mData.size() - 1; i >= 0; i--)
            if (mData.get(i).first == 1 && mData.get(i).second == slot) mData.remove(i);
        notifyData();
    }

    private void OpenDB() {
        // A new helper is made on every open and CloseDB closes it, so each query or update opens
        // its own connection.
        if (path == 0)
            dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
        else
            dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
        database = dbOpenHelper.openDataBase();
    }

    private void CloseDB() {
        if (dbOpenHelper != null) dbOpenHelper.close();
    }

    /**
     * Opens, runs one statement with bound arguments and closes again. On failure it shows a
     * toast, and the in-memory row that the caller already changed keeps the new values.
     */
    private void UpdateDB(String sql, Object[] args) {
        try {
            OpenDB();
            database.execSQL(sql, args);
        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        } finally {
            CloseDB();
        }
    }

    // The user's own have, want and buy marks from the server.
    private void HaveWantBuy() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // When signed out, no request is made and the mark lists stay as they are.
        if (user == null) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put(getString(R.string.UID), user.getUid());
        params.put(getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getString(R.string.GetMyWantHaveBuy), params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> result, ParseException e) {
                // A failed call or an empty answer leaves the marks unchanged.
                if (e != null || result == null) return;
                SetMarks(id_have, result.get("have"));
                SetMarks(id_want, result.get("want"));
                SetMarks(id_buy, result.get("buy"));
                notifyData();
            }
        });
    }

    private void SetMarks(ArrayList<Integer> ids, Object list) {
        ids.clear();
        // A value that is not a list leaves the marks empty; each element is taken as a Number and
        // converted with intValue.
        if (list instanceof List)
            for (Object id : (List<?>) list) ids.add(((Number) id).intValue());
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps on ad rows or outside mData are ignored. The coin index comes from the pair, not
        // from the adapter position, because ad rows shift the positions.
        if (position < 0 || position >= mData.size() || mData.get(position).first != 0) return;
        int number = mData.get(position).second;
        MonetList m = MonetList_list.get(number);
        Intent intent;
        switch (view.getId()) {
            case R.id.iconmonet:
            case R.id.iconbuy:
                intent = new Intent(this, FullMonetActivity.class);
                // The coin card gets the database id; its OK result only reloads the marks.
                intent.putExtra("an.osintsev.allcoinrus.id_monet", m.idlist.intValue());
                intent.putExtra("an.osintsev.allcoinrus.id_general", id_general);
                startActivityForResult(intent, REQUEST_CARD);
                break;
            case R.id.iconproxod:
                intent = new Intent(this, ProxodActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.id_monet", m.idlist.intValue());
                intent.putExtra("an.osintsev.allcoinrus.id_general", id_general);
                intent.putExtra("an.osintsev.allcoinrus.name_monet", m.namelist + " " + m.year);
                startActivity(intent);
                break;
            case R.id.iconPensil:
                intent = new Intent(this, EditePrice.class);
                intent.putExtra("an.osintsev.allcoinrus.edite", m.s_myprice);
                intent.putExtra("an.osintsev.allcoinrus.name_monet", m.namelist + " " + m.year);
                intent.putExtra("an.osintsev.allcoinrus.position", number);
                startActivityForResult(intent, 15);
                break;
            case R.id.listcoins:
                intent = new Intent(this, AddSeriaActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.list", m.list == null ? "" : m.list);
                intent.putExtra("an.osintsev.allcoinrus.name_monet", m.namelist + " " + m.year);
                intent.putExtra("an.osintsev.allcoinrus.position", number);
                startActivityForResult(intent, 11034);
                break;
            // Any other tapped view opens the collection editor. It passes the list index as
            // id_monet and the database id as id, and the index comes back so the result can find
            // its row.
            default: // count, quality, variety, comment
                intent = new Intent(this, AddActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.id_monet", number);
                intent.putExtra("an.osintsev.allcoinrus.id", m.idlist.intValue());
                intent.putExtra("an.osintsev.allcoinrus.idgenral", id_general);
                intent.putExtra("an.osintsev.allcoinrus.kol_monet", m.nnmonet.intValue());
                intent.putExtra("an.osintsev.allcoinrus.quality", m.nquality.intValue());
                intent.putExtra("an.osintsev.allcoinrus.comment", m.s_comment == null ? "" : m.s_comment);
                intent.putExtra("an.osintsev.allcoinrus.raznovid", m.raznovid_list.intValue());
                intent.putExtra("an.osintsev.allcoinrus.name_monet", m.namelist + " " + m.year);
                startActivityForResult(intent, REQUEST_ADD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The card's result needs no intent, so this check comes before the null check.
        if (requestCode == REQUEST_CARD && resultCode == RESULT_OK) {
            HaveWantBuy();
            return;
        }
        if (intent == null) return;
        // Used by the price and series branches; the editor branch reads its index from id_monet
        // instead.
        int number = intent.getIntExtra("an.osintsev.allcoinrus.position", -1);
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            number = intent.getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
            // Each branch checks the index first; an index outside the list changes nothing.
            if (number < 0 || number >= MonetList_list.size()) return;
            MonetList m = MonetList_list.get(number);
            // An integer extra the editor leaves out keeps the row's current value. The comment
            // becomes whatever its extra holds, including null.
            m.nnmonet = intent.getIntExtra("an.osintsev.allcoinrus.kol.monet", m.nnmonet);
            m.nquality = intent.getIntExtra("an.osintsev.allcoinrus.quality", m.nquality);
            m.raznovid_list = intent.getIntExtra("an.osintsev.allcoinrus.raznovid", m.raznovid_list);
            m.s_comment = intent.getStringExtra("an.osintsev.allcoinrus.comment");
            UpdateDB("update monets set value=?, quality=?, raznovid=?, coment=? WHERE _id=?",
                    new Object[]{m.nnmonet, m.nquality, m.raznovid_list, m.s_comment, m.idlist});
        } else if (requestCode == 15 && resultCode == 15) {
            if (number < 0 || number >= MonetList_list.size()) return;
            MonetList m = MonetList_list.get(number);
            m.s_myprice = intent.getStringExtra("an.osintsev.allcoinrus.edite");
            UpdateDB("update monets set myprice=? WHERE _id=?", new Object[]{m.s_myprice, m.idlist});
        } else if (requestCode == 11034 && resultCode == 11034) {
            if (number < 0 || number >= MonetList_list.size()) return;
            MonetList m = MonetList_list.get(number);
            m.list = intent.getStringExtra("an.osintsev.allcoinrus.my_list");
            UpdateDB("update monets set revers=? WHERE _id=?", new Object[]{m.list, m.idlist});
        } else return;
        // Only a handled result refreshes the list; any other code has already returned.
        notifyData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
