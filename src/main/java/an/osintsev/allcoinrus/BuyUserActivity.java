/*
 * Shows a user's coin buy list, which comes page by page from Parse cloud functions, and marks
 * each coin against the local SQLite collection counts. onCreate reads the intent extras and
 * preferences. create_base then loads the per-coin counts and base prices off the UI thread and
 * starts getData, which pages through the server list until a page comes back empty. That last
 * page sorts the list, applies answer and binds myAdapter through the listRazdel index list.
 * Visitors tick rows, AnalyzeBotton totals them, and ClickSdelka sends the offer through exchange;
 * the owner instead confirms a reply, which runs update_base to lower the local counts. The menu
 * offers bulk deletion, a count filter kept in menu_checked, and an Excel export that finishes in
 * onActivityResult.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class BuyUserActivity extends AppCompatActivity{
    private ListView Myview;
    private FirebaseAuth mAuth;
    private SharedPreferences mSettings, sp;
    private myAdapter mAdapter;
    /**
     * Rows of the loaded buy list, in server order until Sort orders them by YearMint. Adapter
     * positions, listRazdel entries and long-press deletes all index into it, so removing a row
     * shifts every later index and listRazdel has to be rebuilt afterwards.
     */
    private ArrayList<ByiUser> my_list;
    /**
     * Parallel lists filled by fillData, one entry per monets row in _id order. An idMonet is used
     * directly as an index into them, so each read first checks 0 <= idMonet < size. list_value
     * holds the local count that is compared with CollectionCount.
     */
    private ArrayList<Integer> list_value, list_raritet;
    /**
     * Reference price per monets row. The adapter compares it with the offered price to choose the
     * price_p or price_m badge, and a value of zero turns the comparison off.
     */
    private ArrayList<Float> list_baseprice;
    private SQLiteDatabase database;
    private String username = "";
    ImageView imagefoto, imagemessage;
    TextView t_name, t_priceme;
    /**
     * type 1 shows a notice at start. status 1 hides the message icon in reply mode, and the owner
     * can confirm in ClickSdelka only while status is 0.
     */
    private Integer type = 0,  status = 0;
    /**
     * Number of "me" ids in answer that matched no row of the loaded list; AnalyzeBotton appends
     * it to the total text.
     */
    private int netmonet = 0;
    private String uID = "", foto = "";
    /**
     * Indices into my_list that pass the current menu_checked filter, rebuilt by getCountRazdel;
     * the adapter's row count is its size.
     */
    private ArrayList<Integer> listRazdel = new ArrayList<Integer>();
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Chooses which ExternalDbOpenHelper constructor opens allcoins.db. A value of 0 uses the
     * two-argument form; any other stored value, including the default -1, also passes
     * Context.MODE_PRIVATE.
     */
    private int path = -1;
    boolean admin = false;
    private float youexprice = 0.0f;
    /**
     * Sent as id_pm to SetPMtype when the owner confirms; while it is empty the owner's confirm
     * dialog does nothing.
     */
    private String editestring = "";
    private int n_you = 0;
    /**
     * Reply string of "me=<id>;" pairs, the same format exchange builds for youid. A non-empty
     * value switches the screen to reply mode: the list is cut down to those ids, check boxes
     * become read-only, and deletion and the filter are hidden.
     */
    private String answer = "";
    /**
     * menu_checked 0 shows every row, 1 hides base-set coins whose count exceeds CollectionCount,
     * and 2 also hides those whose count equals it. CollectionCount is the threshold every local
     * count is compared with.
     */
    int menu_checked = 0,CollectionCount;
    /**
     * Per-collection switches indexed by idMonet/100000. Slot 0, the base set, is forced on, and
     * getData drops rows whose index is 9 or more.
     */
    boolean mBoolCollectin[] = new boolean[9];
    private  String display_name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.userwant_main);
        // These three extras describe the viewed user: the name and photo URL fill the header, and
        // the uid decides owner mode wherever it is compared with the signed-in uid.
        username = getIntent().getStringExtra("an.osintsev.allcoinrus.nameuser");
        foto = getIntent().getStringExtra("an.osintsev.allcoinrus.fotouser");
        uID = getIntent().getStringExtra("an.osintsev.allcoinrus.uID");

        answer = getIntent().getStringExtra("an.osintsev.allcoinrus.answer");
        // Missing extras become empty strings because answer and editestring are later tested with
        // equals("").
        if (answer==null) answer="";

        type = getIntent().getIntExtra("an.osintsev.allcoinrus.type", 0);
        status = getIntent().getIntExtra("an.osintsev.allcoinrus.status", 0);

        editestring = getIntent().getStringExtra("an.osintsev.allcoinrus.editestring");
        if (editestring==null) editestring="";
        if (type==1){
            MyCode.alert(getResources().getString(R.string.msg_only_you),this);
        }

        mSettings = getSharedPreferences("mysettings",
                Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1) ;
        // Slot 0 has no preference behind it; the other eight slots default to enabled.
        mBoolCollectin[0] = true;
        mBoolCollectin[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_SNG), true);
        mBoolCollectin[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USA), true);
        mBoolCollectin[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_EURO), true);
        mBoolCollectin[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_BONS), true);
        mBoolCollectin[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_CAESAR), true);
        mBoolCollectin[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GERMANY), true);
        mBoolCollectin[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUSCOLLECTOR), true);
        mBoolCollectin[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_REGION), true);
        menu_checked = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_menu_checked), 0);
        imagefoto = (ImageView) findViewById(R.id.iconrevers);
        imagemessage = (ImageView) findViewById(R.id.iconmessage);

        // The preference is stored as a string and raised by one. With the default "0",
        // CollectionCount is 1, so a count of 0 shows red, 1 yellow and 2 green; a non-numeric
        // value makes parseInt throw here.
        String count = sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "0");
        CollectionCount = Integer.parseInt(count) + 1;

        // A photo URL is loaded and cropped into a circle; an empty URL uses the bundled default
        // picture.
        if (!foto.equals("")) Picasso.get().load(foto).fit().transform(new CircularTransformation(0)).into(imagefoto);
        else imagefoto.setImageResource(R.drawable.deffoto);
        t_name = (TextView) findViewById(R.id.message_name_profile);
        t_name.setText(username);
        t_priceme = (TextView) findViewById(R.id.priceme);
        my_list = new ArrayList<>();
        // The title switches to the reply wording when answer is set.
        if (answer.equals(""))setTitle(getResources().getString(R.string.bBuyUser));
        else setTitle(getResources().getString(R.string.wantbyi));
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in Firebase user the screen closes before anything loads.
        if (mAuth.getCurrentUser() == null) finish();
        else {

            display_name = mAuth.getCurrentUser().getDisplayName();
            // A failed online-status update is ignored so that the page still loads.
            try {
                MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(),this);
            } catch (ParseException e) {
            }
            // The offer total is shown only to visitors, not to the owner of the list.
            if (!uID.equals(mAuth.getCurrentUser().getUid()))
                t_priceme.setVisibility(View.VISIBLE);
            else t_priceme.setVisibility(View.GONE);

            // Admin rights come from the signed-in email appearing in the adminlist resource
            // array; in this class they only unlock bulk deletion of another user's list.
            List<String> list = new ArrayList<>();
            for (int i = 0; i < this.getResources().getStringArray(R.array.adminlist).length; i++)
                list.add(this.getResources().getStringArray(R.array.adminlist)[i]);
            if (list.indexOf(mAuth.getCurrentUser().getEmail()) != -1) admin = true;
            else admin = false;
            // Local counts must be read before the server rows arrive, because getData and the
            // adapter mark rows against list_value.
            new create_base().execute();
        }
    }
    /**
     * Bubble sort on YearMint as plain strings, ascending. It swaps only on a strict greater-than,
     * so equal years keep their server order. The comparison is lexicographic, so "999" sorts
     * after "1000" while four-digit years order normally. The adapter reads listRazdel backwards,
     * so the screen shows the latest years first.
     */
    private void Sort(){
        String year;
        for (int i=my_list.size()-1;i>0;i--) {
            for (int j=0;j<i;j++) {
                year = my_list.get(j).YearMint;
                if (year.compareTo(my_list.get(j+1).YearMint)>0){
                    ByiUser tmp = my_list.get(j);
                    my_list.set(j,my_list.get(j+1));
                    my_list.set(j+1,tmp);
                }
            }
        }
    }
    /**
     * Runs on update_base's worker thread after the owner confirms a reply. For each checked row
     * whose idMonet indexes list_value and whose count is above zero, it lowers the count by one,
     * both in memory and in the monets table. When the lowered count is at or below
     * CollectionCount it also calls DelHave without waiting for the result. Example with
     * CollectionCount 2: a count of 3 becomes 2 and triggers the call, while a count of 5 becomes
     * 4 and does not.
     */
    private void UpdateDate() {
        try {
            if (path==0) dbOpenHelper =
                    new ExternalDbOpenHelper(this,"allcoins.db");
            else dbOpenHelper =
                    new ExternalDbOpenHelper(this,"allcoins.db",Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            if (database != null) try {
                // All updates share one transaction, so a failure midway rolls every row back. The
                // finally ends the transaction and closes both the database and the helper.
                database.beginTransaction();
                for (int i = 0; i < my_list.size(); i++)
                    if (my_list.get(i).idMonet < list_value.size() && my_list.get(i).idMonet>=0 && my_list.get(i).check) {
                        int val = list_value.get(my_list.get(i).idMonet);
                        if (val > 0)
                            {
                                val = val - 1;
                                if (val<=CollectionCount){
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("idMonet", my_list.get(i).idMonet);
                                    params.put("UID", mAuth.getCurrentUser().getUid());
                                    params.put(getResources().getString(R.string.MyKey),
                                            DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelHave), params, new FunctionCallback<List<ParseObject>>() {
                                        @Override
                                        public void done(List<ParseObject> rows, ParseException e) {

                                        }
                                    });
                                }
                                list_value.set(my_list.get(i).idMonet, val);

                                // The SQL is assembled from two ints. idMonet serves as the row
                                // _id because fillData built list_value in _id order.
                                String m = "update monets set value=" + Integer.toString(val) + " WHERE _id=" + my_list.get(i).idMonet;
                                database.execSQL(m);
                            }
                    }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                if (database != null) database.close();
                if (dbOpenHelper!=null) dbOpenHelper.close();
            }

        } catch (final Throwable e) {
            // Toasts are posted to the UI thread because this method runs inside doInBackground.
            BuyUserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // работаем с UI
                    Toast.makeText(BuyUserActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });

        }
        // The catch does not return, so this completion toast is posted even after the error
        // toast.
        BuyUserActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BuyUserActivity.this, R.string.msg_updateprice, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Runs in create_base's doInBackground and rebuilds list_value, list_raritet and
     * list_baseprice from every monets row ordered by _id. List position n is therefore the n-th
     * row, and elsewhere that position is used as the coin's _id.
     */
    private void fillData(){
        try {
            if (path==0) dbOpenHelper =
                    new ExternalDbOpenHelper(this,"allcoins.db");
            else dbOpenHelper =
                    new ExternalDbOpenHelper(this,"allcoins.db",Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            list_value = new ArrayList<>();
            list_raritet = new ArrayList<>();
            list_baseprice = new ArrayList<>();
            Cursor c = null;
            c = database.rawQuery("select value,price,raritet from monets ORDER BY _id",null);
            // The three lists grow in step, exactly one entry each per row.
            while (c.moveToNext()) {
                list_value.add(c.getInt(c.getColumnIndex("value")));
                list_raritet.add(c.getInt(c.getColumnIndex("raritet")));
                list_baseprice.add(c.getFloat(c.getColumnIndex("price")));
            }
            c.close();
        }
        catch(final Throwable e){
            // On failure the error is posted to the UI thread and the database is closed in the
            // finally.
            try {
                BuyUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // работаем с UI
                        Toast.makeText(BuyUserActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }finally {
                CloseDB();
            }
        }
        // CloseDB nulls both handles, so calling it again after the catch's own call does nothing.
        CloseDB();
    }

    /**
     * Loads the viewed user's buy list page by page. Each call sends the updatedAt of the last
     * row of the previous page as "last", and the first call passes 0L, the epoch. The callback calls getData
     * again until the server returns an empty page. Only that final empty answer sorts the list,
     * applies answer and builds the adapter.
     */
    private void getData(Long last) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", uID);
        params.put("last", new Date(last));
        params.put(getResources().getString(R.string.MyKey),
                DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyUser), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> rows, ParseException e) {
                // maxdate stays 0 for an empty page, which does no harm because an empty page ends
                // the paging instead of requesting again.
                Long maxdate =0L;
                // An error shows the message and stops paging, so no adapter is attached and the
                // list stays blank.
                if (e != null) {
                    MyCode.alert(e.getMessage(),BuyUserActivity.this);
                } else if (rows != null) {
                    for (ParseObject post : rows) {
                        // Only rows carrying a Certified_TO pointer become ByiUser entries.
                        if (post.getParseObject("Certified_TO")!=null) {
                            ByiUser buy =  new ByiUser();
                            Integer id;
                            id = post.getInt(getResources().getString(R.string.idMonet));
                            if (id == null) buy.idMonet = -1;
                            else buy.idMonet = id;
                            buy.NameMonet = post.getString("NameMonet");
                            if (buy.NameMonet == null) buy.NameMonet = "";
                            // Missing strings become empty, so later equals calls and text views
                            // need no null checks.
                            buy.comment = post.getString("Comment");
                            if (buy.comment == null) buy.comment = "";
                            buy.Razdel = post.getString("Razdel");
                            if (buy.Razdel == null) buy.Razdel = "";
                            buy.Pic = post.getString("Pic");
                            if (buy.Pic == null) buy.Pic = "";
                            buy.YearMint = post.getString("YearMint");
                            if (buy.YearMint == null) buy.YearMint = "";
                            Float price;
                            price = (float) post.getDouble("Price");
                            if (price == null) buy.price = 0;
                            else buy.price = price;
                            Integer quality;
                            quality = post.getInt("Qulity");
                            if (quality == null) buy.qulity = 0;
                            else buy.qulity = quality;
                            // idMonet/100000 picks the collection, and 0 is the base set. For
                            // example, 312345 gives 3 and is kept only if mBoolCollectin[3] is on,
                            // and an index of 9 or more is dropped. Java division truncates toward
                            // zero, so the fallback id -1 also gives 0 and joins the base set.
                            if (buy.idMonet/100000 == 0) my_list.add(buy);
                            else {
                                int idx = buy.idMonet/100000;
                                if (idx<mBoolCollectin.length) {
                                    if (mBoolCollectin[idx]) my_list.add(buy);
                                }
                            }
                        }
                        // The next page starts from the updatedAt of the last row of this page.
                        // Rows without Certified_TO do not join the list but still move this
                        // cursor, so the next page never repeats them.
                        maxdate = post.getUpdatedAt().getTime();
                    }
                    // An empty page marks the end of the paging; only then is the full list
                    // processed.
                    if (rows.size()==0){
                        Sort();
                        if (!answer.equals("")) {
                            int monet_id = 0;
                            // With = and ; as delimiters, "me=12;me=45;" yields me, 12, me, 45.
                            // Tokens are read in pairs, so a key with no value after it makes
                            // nextToken throw.
                            StringTokenizer st = new StringTokenizer(answer, "=;");
                            while (st.hasMoreTokens()) {
                                String param = st.nextToken();
                                String arg = st.nextToken();
                                if (param.equals("me")) {
                                    monet_id = Integer.parseInt(arg);
                                    boolean s_you = false;
                                    // Every row with that id is checked, so duplicate rows are all
                                    // kept; an id with no matching row adds one to netmonet.
                                    for (int tmp=0;tmp<my_list.size();tmp++)
                                        if (my_list.get(tmp).idMonet==monet_id) {
                                            s_you = true;
                                            my_list.get(tmp).check=true;
                                        }
                                    if (!s_you) netmonet = netmonet + 1;
                                }
                            }
                            // Walking backwards lets remove(index) run without skipping the row
                            // that shifts into the freed slot.
                            for (int tmp=my_list.size()-1;tmp>=0;tmp--) if (!my_list.get(tmp).check) my_list.remove(tmp);
                            AnalyzeBotton();
                        }
                        // listRazdel has to be filled before the adapter is attached, since
                        // getCount returns its size.
                        getCountRazdel();
                        Myview = findViewById(R.id.list_of_want);
                        mAdapter = new BuyUserActivity.myAdapter(BuyUserActivity.this);
                        Myview.setAdapter(mAdapter);
                    }
                    else getData(maxdate);
                }
            }
        });
    }
    /**
     * Closes and forgets the database and the helper, so a second call, or a call after a failure,
     * does nothing.
     */
    public void CloseDB(){
        if (database!=null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper!=null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    /**
     * Runs UpdateDate on a worker thread behind an indeterminate progress dialog, which is
     * dismissed when the work ends.
     */
    private class update_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog  WaitingDialog;

        @Override
        protected void onPreExecute()
        {
            WaitingDialog = ProgressDialog.show(BuyUserActivity.this,
                    getResources().getString(R.string.mycollectionhead),
                    getResources().getString(R.string.createbody), true);
        }
        @Override
        protected Void doInBackground(Void... params) {
            UpdateDate();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
        }
    }
    /**
     * Loads local data with fillData in the background. Back on the UI thread it clears my_list
     * and starts getData(0L), so server rows are matched against counts that have just been read.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built when the task object is created, which happens on the UI thread in
         * onCreate.
         */
        ProgressDialog  WaitingDialog = new ProgressDialog(BuyUserActivity.this, R.style.MyAlertDialog);

        @Override
        protected void onPreExecute()
        {
            if (WaitingDialog!=null) {
                WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
                WaitingDialog.setCancelable(false);
                WaitingDialog.show();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            fillData();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            String  cUID = uID;
            if (!answer.equals("")) cUID = mAuth.getCurrentUser().getUid();
            // Clearing first stops a repeated run from appending server pages onto old rows.
            my_list.clear();
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
            getData(0L);
        }
    }

    /**
     * Sends the visitor's offer. The message has one numbered line per checked row with a positive
     * price, then the total, and youid lists the same ids as "me=<id>;" pairs, the format getData
     * parses from answer. The activity closes only after SendPMBuy succeeds; an error is shown as
     * a toast.
     */
    void exchange() {
        // MyCode.button_pressed is a timestamp shared with other handlers; a press within 1000 ms
        // of the last recorded press is ignored.
        if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
            String msg = getResources().getString(R.string.tilt_biy_select) + "\n";
            String str_you = "";
            int m = 1;
            String statusT;
            for (int i = 0; i < my_list.size(); i++) {
                if (my_list.get(i).check && my_list.get(i).price > 0) {
                    str_you = str_you + "me" + "=" + Integer.toString(my_list.get(i).idMonet) + ";";
                    // setScale(0, ROUND_HALF_UP) rounds half up to whole units: 12.5 becomes "13" and 12.4
                    // becomes "12".
                    String str = (new BigDecimal(my_list.get(i).price)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                    String razdel = "";
                    if (my_list.get(i).idMonet/100000>0) razdel = "["+my_list.get(i).Razdel+"] ";
                    msg = msg + Integer.toString(m) + ". " + razdel + my_list.get(i).NameMonet + " " + my_list.get(i).YearMint + ", " + getqulity(my_list.get(i).qulity) + ", " + str + getResources().getString(R.string.str_biyprice) + "\n";
                    m = m + 1;
                }
            }
            // The total is copied from t_priceme as AnalyzeBotton last wrote it, sum and count,
            // for example "16 (2)".
            msg = msg + getResources().getString(R.string.total_byiprice) + " " + t_priceme.getText().toString() + getResources().getString(R.string.str_biyprice);
            statusT = getResources().getString(R.string.sdelka);
            final HashMap<String, Object> params = new HashMap<>();
            params.put("id_user", mAuth.getCurrentUser().getUid());
            params.put("id_need_user", uID);
            params.put("str1", msg);
            params.put("youid", str_you);
            params.put("statusText", statusT);
            params.put(getResources().getString(R.string.MyKey),
                    DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.SendPMBuy), params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject replay, ParseException e) {
                    if (e != null) Toast.makeText(BuyUserActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    else {
                        finish();
                    }
                }
            });
        }
    }
    /**
     * Binds only the filtered subset through listRazdel; getItem and getItemId return the position
     * itself.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listRazdel.size();

        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BuyUserActivity.ViewHolderBuy holder;
            // Views are inflated and looked up once per recycled row. Every listener below is set
            // again on each bind so that it refers to the current row.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.userbyihave,null);
                holder = new BuyUserActivity.ViewHolderBuy();
                holder.info_year = (TextView) view.findViewById(R.id.info_year);
                holder.info_razdel = (TextView) view.findViewById(R.id.info_razdel);
                holder.info_name = (TextView) view.findViewById(R.id.info_name);
                holder.messageTime = (TextView) view.findViewById(R.id.message_time);
                holder.messagePrice = (TextView) view.findViewById(R.id.info_price);
                holder.messagenalichie = (TextView) view.findViewById(R.id.info_nal);
                holder.messageComment = (TextView) view.findViewById(R.id.message_comment);
                holder.my_monet = (ImageView) view.findViewById(R.id.nmonet);
                holder.image = (ImageView) view.findViewById(R.id.fotomonet);
                holder.liner = (LinearLayout) view.findViewById(R.id.line);
                holder.imageq = (ImageView) view.findViewById(R.id.iQuality);
                holder.iprice = (ImageView) view.findViewById(R.id.iPrize);
                holder.check = (CheckBox) view.findViewById(R.id.checkMonet);
                view.setTag(holder);
            }
            else {
                holder = (BuyUserActivity.ViewHolderBuy)view.getTag();
            }
            // Positions are read from the end of listRazdel: with 3 entries, position 0 shows
            // listRazdel[2]. Since my_list is sorted by ascending year, the newest years come
            // first.
            final int cur_position = listRazdel.get(getCount()-(i+1));

            // Local counts are shown to the owner and in reply mode, and only when idMonet indexes
            // list_value.
            if (mAuth.getCurrentUser().getUid().equals(uID) || !answer.equals(""))
            {
                if (my_list.get(cur_position).idMonet<list_value.size() && my_list.get(cur_position).idMonet>=0) {
                    holder.messagenalichie.setVisibility(View.VISIBLE);
                    holder.messagenalichie.setText(getString(R.string.nalichie) + " " + Integer.toString(list_value.get(my_list.get(cur_position).idMonet)));
                } else holder.messagenalichie.setVisibility(View.GONE);

            }
            else holder.messagenalichie.setVisibility(View.GONE);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only for base-set coins that have a local row,
                    // because FullMonet2Activity receives the local id.
                    if (my_list.get(cur_position).idMonet/100000==0) {
                        if (my_list.get(cur_position).idMonet < list_value.size() && my_list.get(cur_position).idMonet >= 0) {
                            Intent intent = new Intent(BuyUserActivity.this, FullMonet2Activity.class);
                            intent.putExtra("an.osintsev.allcoinrus.id_monet", my_list.get(cur_position).idMonet);
                            startActivity(intent);
                        }
                    }
                }
            });
            // Base-set pictures come from the app's assets as <Pic>.gif, with an empty Pic loading
            // defmonet directly. Other collections load the URL prefix at index idx of
            // collectionhttp plus Pic and ".gif"; failures fall back to defmonet.
            int idx = my_list.get(cur_position).idMonet/100000;
            if (idx==0){
                if (!my_list.get(cur_position).Pic.equals("")) Picasso.get().load("file:///android_asset/"+my_list.get(cur_position).Pic+".gif").error(R.drawable.defmonet).fit().centerCrop().into(holder.image);
                else Picasso.get().load(R.drawable.defmonet).fit().centerCrop().into(holder.image);
            }else {
                if (idx<mBoolCollectin.length){
                    Picasso.get().load(getResources().getStringArray(R.array.collectionhttp)[idx]+my_list.get(cur_position).Pic+".gif").error(R.drawable.defmonet).fit().centerCrop().into(holder.image);

                }else Picasso.get().load(R.drawable.defmonet).fit().centerCrop().into(holder.image);
            }
            holder.liner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only the owner can delete a single row; for visitors the long press is
                    // consumed without any action.
                    if (uID.equals(mAuth.getCurrentUser().getUid()))
                        new AlertDialog.Builder(BuyUserActivity.this,R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.delete))
                                .setMessage(getResources().getString(R.string.msg_del) + "\n" + my_list.get(cur_position).NameMonet)
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The shared 500 ms debounce stops a double tap from
                                        // sending DelBuy twice.
                                        if (MyCode.button_pressed + 500L < System.currentTimeMillis()) {
                                            MyCode.button_pressed = System.currentTimeMillis();
                                            final HashMap<String, Object> params = new HashMap<>();
                                            params.put("idMonet", my_list.get(cur_position).idMonet);
                                            params.put("UID", mAuth.getCurrentUser().getUid());
                                            params.put(getResources().getString(R.string.MyKey),
                                                    DeCode.decode(getString(R.string.GarryKey),
                                                            DeCode.GetKey(getString(R.string.TrueKey),
                                                                    getString(R.string.default_web_client_id).substring(4, 14))));
                                            ParseCloud.callFunctionInBackground(getString(R.string.DelBuy), params, new FunctionCallback<List<ParseObject>>() {
                                                @Override
                                                public void done(List<ParseObject> rows, ParseException e) {
                                                    if (e != null) {
                                                        MyCode.alert(e.getMessage(),BuyUserActivity.this);
                                                    } else {
                                                        // cur_position was captured at bind time. After the
                                                        // removal the later rows shift, so listRazdel is
                                                        // rebuilt before the adapter is notified.
                                                        my_list.remove(cur_position);
                                                        if (mAdapter != null) {
                                                            getCountRazdel();
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                        // RESULT_OK tells the calling screen that the list
                                                        // changed.
                                                        setResult(RESULT_OK);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                }).create().show();
                    return true;
                }
            });
            // The cast truncates, so 12.9 shows as 12, while exchange and the total round half up
            // to 13.
            holder.messagePrice.setText(getResources().getString(R.string.str_price) + " " + Integer.toString((int)my_list.get(cur_position).price));
            if (my_list.get(cur_position).comment.equals("")) holder.messageComment.setVisibility(View.GONE);
            else {
                holder.messageComment.setVisibility(View.VISIBLE);
                holder.messageComment.setText(my_list.get(cur_position).comment);
                // Web URLs in the comment become tappable links.
                Linkify.addLinks(holder.messageComment, Linkify.WEB_URLS);
            }

            // The dot compares the local count with CollectionCount. With a threshold of 2, a
            // count of 1 is red, 2 yellow and 3 green, the same bands that getCountRazdel filters
            // on. The three tests cover every count, so a recycled view always gets a fresh image.
            if (my_list.get(cur_position).idMonet<list_value.size() && my_list.get(cur_position).idMonet>=0) {
                holder.my_monet.setVisibility(View.VISIBLE);
                if (list_value.get(my_list.get(cur_position).idMonet) < CollectionCount)
                    holder.my_monet.setImageResource(R.drawable.red);
                if (list_value.get(my_list.get(cur_position).idMonet) == CollectionCount)
                    holder.my_monet.setImageResource(R.drawable.yellow);
                if (list_value.get(my_list.get(cur_position).idMonet) > CollectionCount)
                    holder.my_monet.setImageResource(R.drawable.green);
            }
            else holder.my_monet.setVisibility(View.GONE);

            holder.my_monet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (my_list.get(cur_position).idMonet<list_value.size() && my_list.get(cur_position).idMonet>=0) {
                        if (list_value.get(my_list.get(cur_position).idMonet) < CollectionCount)
                            Toast.makeText(BuyUserActivity.this, getResources().getString(R.string.nred), Toast.LENGTH_LONG).show();
                        if (list_value.get(my_list.get(cur_position).idMonet) == CollectionCount)
                            Toast.makeText(BuyUserActivity.this, getResources().getString(R.string.nyellow), Toast.LENGTH_LONG).show();
                        if (list_value.get(my_list.get(cur_position).idMonet) > CollectionCount)
                            Toast.makeText(BuyUserActivity.this, getResources().getString(R.string.ngreen), Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.info_year.setText(my_list.get(cur_position).YearMint);
            holder.info_razdel.setText(my_list.get(cur_position).Razdel);
            holder.info_name.setText(my_list.get(cur_position).NameMonet);
            // The text color follows the collection index; case 8 reuses CaesarColor, and any
            // other index falls back to Black.
            switch (idx) {
                case 0:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.UserColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.UserColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.UserColor));
                    break;
                case 1:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.SNGColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.SNGColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.SNGColor));
                    break;
                case 2:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.USAColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.USAColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.USAColor));
                    break;
                case 3:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.EuroColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.EuroColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.EuroColor));
                    break;
                case 4:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.BonaColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.BonaColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.BonaColor));
                    break;
                case 5:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.CaesarColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.CaesarColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.CaesarColor));
                    break;
                case 6:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.GermanyColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.GermanyColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.GermanyColor));
                    break;
                case 7:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.RUSCOLLECTORColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.RUSCOLLECTORColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.RUSCOLLECTORColor));
                    break;
                case 8:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.CaesarColor));
                    holder.info_year.setTextColor(getResources().getColor(R.color.CaesarColor));
                    holder.info_name.setTextColor(getResources().getColor(R.color.CaesarColor));
                    break;
                default:
                    holder.info_razdel.setTextColor(getResources().getColor(R.color.Black));
                    holder.info_year.setTextColor(getResources().getColor(R.color.Black));
                    holder.info_name.setTextColor(getResources().getColor(R.color.Black));
                    break;
            }
            holder.messageTime.setVisibility(View.INVISIBLE);
            holder.imageq.setVisibility(View.VISIBLE);
            // Quality codes 1 to 8 use the same grade scale that getqulity spells out; other
            // values hide the icon.
            switch (my_list.get(cur_position).qulity){
                case 1: holder.imageq.setImageResource(R.drawable.q_g);break;
                case 2: holder.imageq.setImageResource(R.drawable.q_vg);break;
                case 3: holder.imageq.setImageResource(R.drawable.q_f);break;
                case 4: holder.imageq.setImageResource(R.drawable.q_vf);break;
                case 5: holder.imageq.setImageResource(R.drawable.q_xf);break;
                case 6: holder.imageq.setImageResource(R.drawable.q_unc);break;
                case 7: holder.imageq.setImageResource(R.drawable.q_proof);break;
                case 8: holder.imageq.setImageResource(R.drawable.q_copy);break;
                default: holder.imageq.setVisibility(View.INVISIBLE);
            }
            // The badge is reset first because the view may be recycled. It is shown only when the
            // local base price is positive and differs from the offer: a base price above the
            // offer gives price_p, below gives price_m, and equal prices leave it hidden.
            holder.iprice.setVisibility(View.INVISIBLE);
            if (my_list.get(cur_position).idMonet<list_baseprice.size() && my_list.get(cur_position).idMonet>=0
                    && list_baseprice.get(my_list.get(cur_position).idMonet)>0){
                if (list_baseprice.get(my_list.get(cur_position).idMonet)>my_list.get(cur_position).price){
                    holder.iprice.setVisibility(View.VISIBLE);
                    holder.iprice.setImageResource(R.drawable.price_p);
                }
                if (list_baseprice.get(my_list.get(cur_position).idMonet)<my_list.get(cur_position).price){
                    holder.iprice.setVisibility(View.VISIBLE);
                    holder.iprice.setImageResource(R.drawable.price_m);
                }
            }
            // The box is hidden for the owner. In reply mode it is shown but disabled, and shows
            // which ids the reply named.
            holder.check.setChecked(my_list.get(cur_position).check);
            if (uID.equals(mAuth.getCurrentUser().getUid())) holder.check.setVisibility(View.GONE);
            else holder.check.setVisibility(View.VISIBLE);
            if (!answer.equals("")) {
                holder.check.setVisibility(View.VISIBLE);
                holder.check.setEnabled(false);
            }
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggling edits the ByiUser in place and recomputes the totals; set() stores
                    // back the same object.
                    ByiUser item = my_list.get(cur_position);
                    item.check=!item.check;
                    my_list.set(cur_position, item);
                    AnalyzeBotton();
                }
            });
            return view;
        }
    }
    /**
     * Holds one row's views, looked up once and stored as the view's tag.
     */
    static class ViewHolderBuy {
        TextView info_year;
        TextView info_name;
        TextView info_razdel;
        TextView messageTime;
        TextView messagePrice;
        TextView messagenalichie;
        TextView messageComment;
        ImageView image,my_monet,imageq,iprice;
        CheckBox check;
        LinearLayout liner;

    }
    /**
     * Recomputes n_you and youexprice over every checked row of my_list, not only the filtered
     * ones, and shows them as "<rounded sum> (<count>)": checked prices 10.4 and 5.3 give "16
     * (2)". In reply mode "; <absent> <netmonet>" is added when requested ids were missing, and
     * the message icon becomes exchange_yes unless status is 1.
     */
    private void AnalyzeBotton(){
        String statusT;
        youexprice=0;
        n_you=0;
        int i;
        for (i=0;i<my_list.size();i++){
            if (my_list.get(i).check) {
                n_you++;
                youexprice=youexprice+my_list.get(i).price;
            }
        }
        if (answer.equals("")) {
            if (n_you > 0) {
                imagemessage.setVisibility(View.VISIBLE);
                t_priceme.setVisibility(View.VISIBLE);
                t_priceme.setText((new BigDecimal(youexprice)).setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " (" + Integer.toString(n_you) + ")");
            } else {
                // With nothing checked, the message icon and the total are hidden.
                imagemessage.setVisibility(View.GONE);
                t_priceme.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (status == 1) imagemessage.setVisibility(View.GONE);
            else {
                imagemessage.setVisibility(View.VISIBLE);
                imagemessage.setImageResource(R.drawable.exchange_yes);
            }
            t_priceme.setVisibility(View.VISIBLE);
            statusT = (new BigDecimal(youexprice)).setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " (" + Integer.toString(n_you) + ")";
            if (netmonet>0) statusT = statusT+"; "+getResources().getString(R.string.absent)+" "+Integer.toString(netmonet);
            t_priceme.setText(statusT);
        }
    }
    /**
     * The View parameter is the signature of a layout click handler. A visitor with no reply gets
     * a confirm dialog that runs exchange, and a visitor in reply mode gets nothing. The owner can
     * confirm only while status is 0 and editestring is set: SetPMtype is called with type 6, and
     * on success update_base lowers the local counts of the checked rows.
     */
    public void ClickSdelka(View view) {
        if (!uID.equals(mAuth.getCurrentUser().getUid())) {
            if (answer.equals("")) new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(getResources().getString(R.string.tilt_biy_select))
                    .setMessage(getResources().getString(R.string.msg_okbyiselect))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(getResources().getString(R.string.yes_updateprice), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exchange();
                        }
                    }).create().show();
        } else {
            if (status == 0) new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(getResources().getString(R.string.tilt_sdelkaok))
                    .setMessage(getResources().getString(R.string.str_sdelkabyiok))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(getResources().getString(R.string.yes_updateprice), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!editestring.equals("")) {
                                final ProgressDialog WaitingDialog = new ProgressDialog(BuyUserActivity.this, R.style.MyAlertDialog);
                                WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
                                WaitingDialog.setCancelable(false);
                                WaitingDialog.show();

                                final HashMap<String, Object> params = new HashMap<>();
                                params.put("id_pm", editestring);
                                params.put("UID", mAuth.getCurrentUser().getUid());
                                params.put("type", 6);
                                params.put(getResources().getString(R.string.MyKey),
                                        DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetPMtype), params, new FunctionCallback<List<ParseObject>>() {
                                    @Override
                                    public void done(List<ParseObject> rows, ParseException e) {
                                        if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                                        if (e == null) {
                                            // update_base starts before finish() and reads my_list
                                            // and list_value from this instance.
                                            new BuyUserActivity.update_base().execute();
                                            finish();
                                        } else MyCode.alert(e.getMessage(), BuyUserActivity.this);
                                    }
                                });
                            }
                        }
                    }).create().show();
        }
    }
    /**
     * Bulk delete is offered to the owner and to admins, and is hidden in reply mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seller, menu);
        MenuItem miDel = menu.findItem(R.id.alldelete);
        if (mAuth.getCurrentUser()!=null) {
            if (!uID.equals(mAuth.getCurrentUser().getUid()) && !admin)
                miDel.setVisible(false);
            else
                miDel.setVisible(true);
        }
        if (!answer.equals("")) miDel.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
            case android.R.id.home: finish(); break;
            case R.id.alldelete:
                // The owner deletes their own list after confirming, and only when at least one
                // row is loaded; an admin viewing someone else's list goes through ClickDelAdmin.
                if (uID.equals(mAuth.getCurrentUser().getUid())) {
                    if (my_list.size() > 0) {
                        new AlertDialog.Builder(this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.delete))
                                .setMessage(getResources().getString(R.string.msg_alldel))
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (MyCode.button_pressed + 500L < System.currentTimeMillis()) {
                                            MyCode.button_pressed = System.currentTimeMillis();
                                            ClickDel();
                                        }
                                    }
                                }).create().show();
                    }
                } else {
                    if (admin) {
                        new AlertDialog.Builder(this, R.style.MyAlertDialog)
                                .setTitle("Удаление у пользователя!")
                                .setMessage(getResources().getString(R.string.msg_alldel))
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (MyCode.button_pressed + 500L < System.currentTimeMillis()) {
                                            MyCode.button_pressed = System.currentTimeMillis();
                                            ClickDelAdmin();
                                        }
                                    }
                                }).create().show();
                    }
                }
                break;

            case R.id.ic_seller_ryg:
                seller_show();
                break;
            case R.id.wantexcel:
                // ACTION_CREATE_DOCUMENT lets the user choose where the .xls file goes. The
                // suggested name is the bBuyUser text followed by day_month_year, with the month
                // raised by one because Calendar.MONTH counts from 0. The result returns to
                // onActivityResult under request code 11006.
                Intent intentFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intentFile.addCategory(Intent.CATEGORY_OPENABLE);
                intentFile.setType("application/x-excel");
                Calendar cal = Calendar.getInstance();
                String resmes = Integer.toString(cal.get(Calendar.MONTH)+1);
                intentFile.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.bBuyUser) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + resmes + "_" + cal.get(Calendar.YEAR) +".xls");

                startActivityForResult(intentFile, 11006);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    /**
     * Picking an item stores it in menu_checked immediately. The positive button saves it, redraws
     * the filter icon through invalidateOptionsMenu and refilters the list.
     */
    private  void seller_show() {
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(BuyUserActivity.this,R.style.MyAlertDialog);
        singleChoiceDialog.setTitle(getResources().getString(R.string.monetseller));
        singleChoiceDialog.setNegativeButton(android.R.string.cancel, null);
        singleChoiceDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt(getString(R.string.APP_PREFERENCES_menu_checked), menu_checked);
                // commit writes synchronously, so the value is stored before the menu is redrawn.
                editor.commit();
                invalidateOptionsMenu();
                if (mAdapter != null) {
                    getCountRazdel();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        singleChoiceDialog.setSingleChoiceItems(getResources().getStringArray(R.array.seller_style),menu_checked,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                menu_checked=which;
            }
        });

        singleChoiceDialog.create().show();
    }
    /**
     * Chooses the filter icon for menu_checked. For the owner, and in reply mode, it hides the
     * filter and resets menu_checked to 0 so that getCountRazdel lists every row.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem miSeller = menu.findItem(R.id.ic_seller_ryg);
        switch (menu_checked) {
            case 0: miSeller.setIcon(R.drawable.seller_ryg);break;
            case 1: miSeller.setIcon(R.drawable.seller_ry);break;
            case 2: miSeller.setIcon(R.drawable.seller_r);break;
            default: miSeller.setIcon(R.drawable.seller_ryg);break;
        }
        miSeller.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (uID.equals(mAuth.getCurrentUser().getUid())){
            miSeller.setVisible(false);
            menu_checked=0;
        }
        else miSeller.setVisible(true);

        MenuItem miDel = menu.findItem(R.id.alldelete);
        miDel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (mAuth.getCurrentUser()!=null) {
            if (!uID.equals(mAuth.getCurrentUser().getUid()) && !admin)
                miDel.setVisible(false);
            else
                miDel.setVisible(true);
        }
        if (!answer.equals("")) {
            miDel.setVisible(false);
            miSeller.setVisible(false);
            menu_checked=0;
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Rebuilds listRazdel from my_list according to menu_checked. In modes 0 to 2, rows from other
     * collections pass unchanged, while base-set rows need a valid local index and a count the
     * mode allows, so the fallback id -1 is never listed. With CollectionCount 2 and counts 1, 2
     * and 3, mode 0 keeps all three, mode 1 keeps 1 and 2, and mode 2 keeps only 1. Any other mode
     * leaves the list empty.
     */
    public void getCountRazdel(){
        listRazdel.clear();
        switch (menu_checked){
            case 0:
                for (int i=0;i<my_list.size();i++){
                    if (my_list.get(i).idMonet/100000 == 0){
                        if (my_list.get(i).idMonet < list_value.size() && my_list.get(i).idMonet >= 0) {
                            // In mode 0 the three tests together cover every count, so each valid
                            // row is added exactly once.
                            if (list_value.get(my_list.get(i).idMonet) < CollectionCount)
                                listRazdel.add(i);
                            if (list_value.get(my_list.get(i).idMonet) == CollectionCount)
                                listRazdel.add(i);
                            if (list_value.get(my_list.get(i).idMonet) > CollectionCount)
                                listRazdel.add(i);
                        }

                    }else listRazdel.add(i);
                }
                break;
            case 1:
                for (int i=0;i<my_list.size();i++){
                    if (my_list.get(i).idMonet/100000 == 0) {
                        if (my_list.get(i).idMonet < list_value.size() && my_list.get(i).idMonet >= 0) {
                            if (list_value.get(my_list.get(i).idMonet) < CollectionCount)
                                listRazdel.add(i);
                            if (list_value.get(my_list.get(i).idMonet) == CollectionCount)
                                listRazdel.add(i);

                        }
                    }else listRazdel.add(i);
                }
                break;
            case 2:
                for (int i=0;i<my_list.size();i++){
                    if (my_list.get(i).idMonet/100000 == 0) {
                        if (my_list.get(i).idMonet < list_value.size() && my_list.get(i).idMonet >= 0) {
                            if (list_value.get(my_list.get(i).idMonet) < CollectionCount)
                                listRazdel.add(i);
                        }
                    }else listRazdel.add(i);
                }
                break;
        }
    }
    /**
     * Calls DelAllBuy for the signed-in user and calls itself again while the function answers
     * true, showing a fresh spinner each round. On false it clears the local list, refreshes the
     * view and sets RESULT_OK. An error stops the loop with a message, and a null answer only
     * closes the spinner.
     */
    public void ClickDel(){
        final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
        WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
        WaitingDialog.setCancelable(false);
        WaitingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey),
                DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelAllBuy), params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean is_next, ParseException e) {
                if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                if (e!=null) {
                    MyCode.alert(e.getMessage(),BuyUserActivity.this);
                }
                else if (is_next!=null){
                    if (is_next) ClickDel();
                    else {
                        my_list.clear();
                        if (mAdapter != null) {
                            getCountRazdel();
                            mAdapter.notifyDataSetChanged();
                        }
                        setResult(RESULT_OK);
                    }
                }
            }
        });
    }
    /**
     * Runs the same loop as ClickDel through DelAllBuyAdmin, passing the signed-in admin's uid as
     * admin_UID and the viewed user's uid as UID.
     */
    public void ClickDelAdmin(){
        final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
        WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
        WaitingDialog.setCancelable(false);
        WaitingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("admin_UID", mAuth.getCurrentUser().getUid());
        params.put("UID", uID);
        params.put(getResources().getString(R.string.MyKey),
                DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelAllBuyAdmin), params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean is_next, ParseException e) {
                if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                if (e!=null) {
                    MyCode.alert(e.getMessage(),BuyUserActivity.this);
                }
                else if (is_next!=null){
                    if (is_next) ClickDelAdmin();
                    else {
                        my_list.clear();
                        if (mAdapter != null) {
                            getCountRazdel();
                            mAdapter.notifyDataSetChanged();
                        }
                        setResult(RESULT_OK);
                    }
                }
            }
        });
    }

    /**
     * Builds a launcher intent for packageName that carries id in an extra keyed by the package
     * name, and pins it to the first matching activity the PackageManager reports. With no match
     * the intent stays implicit and is still started. It returns false only when startActivity
     * throws ActivityNotFoundException.
     */
    boolean startApplication(String packageName, Integer id) {
        Intent intent = new Intent()
                .setPackage(packageName)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(packageName, id);

        boolean success = true;
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        if (resInfos != null) {
            for (ResolveInfo resInfo : resInfos) {
                String pkgName = resInfo.activityInfo.packageName;
                String className = resInfo.activityInfo.name;
                intent.setClassName(pkgName, className);
                break;
            }
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            success = false;
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker or a missing result leaves the export undone.
        if (requestCode == 11006 && resultCode == RESULT_OK && resultData!=null) {
            try {
                // jxl writes to a File obtained through FileUtil.from for the chosen document, and
                // the bytes are copied to the document's URI further down.
                File outfile =  FileUtil.from(this,resultData.getData());

                WritableWorkbook workbook= Workbook.createWorkbook(outfile);
                WritableSheet sheet =workbook.createSheet("Page1",0);

                // Row 0 holds four fixed header texts. A cell that fails shows a toast and the
                // export goes on with the next cell.
                Label label = new Label(0, 0, getResources().getString(R.string.name_monet));
                try {
                    sheet.addCell(label);
                } catch (RowsExceededException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (WriteException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                label = new Label(1, 0, "Раздел" );
                try {
                    sheet.addCell(label);
                } catch (RowsExceededException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (WriteException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                label = new Label(2, 0, "Год/двор");
                try {
                    sheet.addCell(label);
                } catch (RowsExceededException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (WriteException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                label = new Label(3, 0, getResources().getString(R.string.price));
                try {
                    sheet.addCell(label);
                } catch (RowsExceededException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (WriteException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                int n = 0;
                int idx;
                String s_price;
                for (int i = 0; i < my_list.size(); i++) {
                    // idx runs backwards, so the sheet mirrors the adapter's reversed order; all
                    // rows are written, whatever the filter.
                    idx = my_list.size() -1 - i;
                    n = n + 1;
                    label = new Label(0, n, my_list.get(idx).NameMonet);
                    try {
                        sheet.addCell(label);
                    } catch (RowsExceededException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    label = new Label(1, n, my_list.get(idx).Razdel);
                    try {
                        sheet.addCell(label);
                    } catch (RowsExceededException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    label = new Label(2, n, my_list.get(idx).YearMint);
                    try {
                        sheet.addCell(label);
                    } catch (RowsExceededException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    // The price is rounded half up, so 12.5 becomes "13", matching the offer
                    // message.
                    s_price = (new BigDecimal(my_list.get(idx).price)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                    label = new Label(3, n, s_price);
                    try {
                        sheet.addCell(label);
                    } catch (RowsExceededException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }

                // close sits in the finally so the workbook is released even if write throws; an
                // IOException from write reaches the outer catch.
                try {
                    workbook.write();
                } finally {
                    try {
                        workbook.close();
                    } catch (WriteException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

                OutputStream fos = null;
                FileInputStream fis = null;
                try {
                    // The copy uses 1 KB chunks until read returns -1; the saved toast appears
                    // only after every chunk is written.
                    fos = getContentResolver().openOutputStream(resultData.getData());
                    fis = new FileInputStream(outfile);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    Toast.makeText(BuyUserActivity.this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                } finally {
                    // Errors while closing the streams are ignored, because the copy has already
                    // finished or failed by then.
                    try {
                        if (fos != null) fos.close();
                        if (fis != null) fis.close();
                    } catch (IOException e) {

                    }
                }
            } catch (IOException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Turns quality codes 1 to 8 into grade labels for the offer message; any other code gives an
     * empty string, which leaves an empty grade between the commas.
     */
    String getqulity(int q){
        String message = "";
        switch (q){
            case 1:message="G";break;
            case 2:message="VG";break;
            case 3:message="F";break;
            case 4:message="VF";break;
            case 5:message="XF";break;
            case 6:message="UNC";break;
            case 7:message="Proof";break;
            case 8:message="Копия";break;
        }
        return message;
    }
}
