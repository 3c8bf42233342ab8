/*
 * Shows the details of one coin read by id from a local SQLite table, monets, together with its
 * pictures, and lets a signed-in user open the have, want and sell screens. onCreate reads the
 * coin id from the Intent and binds the views, then create_base runs fillData off the UI thread.
 * fillData fills listdata and the image, link, price and name fields, which create_base's
 * onPostExecute then turns into images, buttons and the list adapter. Picking or clearing a custom
 * image sets myhttp and runs update_base, whose updateData writes it to the row before the images
 * are redrawn. fillData, updateData and CloseDB lock the activity, so the shared database and
 * dbOpenHelper fields are not closed while one of them uses them.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FullMonet2Activity extends AppCompatActivity {
    /**
     * Initial load: the database work happens in doInBackground, and onPostExecute runs on the UI
     * thread afterwards to read the fields fillData set.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Fills listdata, str_revers, str_avers, myhttp, adres and n_monet, which
            // onPostExecute relies on.
            fillData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A non-empty myhttp means a custom image replaces both pictures: it goes into the
                // reverse view through Glide, and the obverse view is made INVISIBLE so it still
                // keeps its space. Otherwise the asset named by each picture column plus ".gif" is
                // decoded into its view.
                if(!myhttp.equals(""))
                {
                    imagerevers.setVisibility(View.VISIBLE);
                    Glide.with(FullMonet2Activity.this)
                            .load(myhttp)
                            .centerInside()
                            .into(imagerevers);
                    imageavers.setVisibility(View.INVISIBLE);
                }
                else {
                    // A null picture column hides its view with GONE instead of opening an asset.
                    if (str_revers != null) {
                        InputStream ims = getAssets().open(str_revers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imagerevers.setVisibility(View.VISIBLE);
                        imagerevers.setImageDrawable(d);
                    } else { imagerevers.setVisibility(View.GONE); }
                    if (str_avers != null) {
                        InputStream ims = getAssets().open(str_avers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(d);
                    } else { imageavers.setVisibility(View.GONE); }
                }
                // The history icon, hidden in onCreate, is shown only when this coin's id is found
                // in MyCode.idhistory.
                if (MyCode.idhistory.indexOf(Integer.valueOf(id_monet)) != -1) {
                    image.setVisibility(View.VISIBLE);
                }
            } catch (Throwable ex)
            {
                // An image error is reported in a toast; the buttons, counter and list below sit
                // outside the try, so they are still set up.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FullMonet2Activity.this, getResources().getString(R.string.error)+ex.toString(),Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The button that opens SetImage is shown only once loading has finished.
            butFullset.setVisibility(View.VISIBLE);
            // With neither a web page address nor a custom image, onClick would have nothing to
            // open, so butFull is hidden.
            if (adres.equals("") && myhttp.equals("")) { butFull.setVisibility(View.GONE); } else { butFull.setVisibility(View.VISIBLE); }
            // n_monet holds the value column of the row, or 0 when no row was read.
            t_nmonet.setText(Integer.toString(n_monet));
            // The adapter is made only after fillData so that getCount sees the filled listdata.
            mAdapter = new myAdapter(FullMonet2Activity.this);
            gridview.setAdapter(mAdapter);
        }
    }
    /**
     * Runs after the custom image changes: updateData stores myhttp in the row, then the images
     * and butFull are redrawn as in create_base, while the list, counter and history icon are left
     * alone.
     */
    private class update_base extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the current myhttp, which the caller set before execute, to the monets row.
            updateData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Same picture choice as in create_base, so a cleared myhttp brings the bundled
                // assets back.
                if(!myhttp.equals(""))
                {
                    imagerevers.setVisibility(View.VISIBLE);
                    Glide.with(FullMonet2Activity.this)
                            .load(myhttp)
                            .centerInside()
                            .into(imagerevers);
                    imageavers.setVisibility(View.INVISIBLE);
                }
                else {
                    if (str_revers != null) {
                        InputStream ims = getAssets().open(str_revers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imagerevers.setVisibility(View.VISIBLE);
                        imagerevers.setImageDrawable(d);
                    } else { imagerevers.setVisibility(View.GONE); }
                    if (str_avers != null) {
                        InputStream ims = getAssets().open(str_avers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(d);
                    } else { imageavers.setVisibility(View.GONE); }
                }
            } catch (Throwable ex)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FullMonet2Activity.this, getResources().getString(R.string.error)+ex.toString(),Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Re-evaluated because clearing or setting myhttp can change whether onClick has
            // anything to open.
            if (adres.equals("") && myhttp.equals("")) { butFull.setVisibility(View.GONE); } else { butFull.setVisibility(View.VISIBLE); }
        }
    }
    /**
     * Shows listdata one string per row; fillData always adds a label and then its value, so
     * labels sit at even positions and values at odd ones.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Twice the number of fields found, since each one adds a label and a value.
            return listdata.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the text; the text comes from getString or
            // listdata.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        /**
         * Returns the listdata entry shown at that position.
         */
        public String getString(int position)
        {
            return listdata.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            // A recycled row view is reused and only a null one is inflated, without a parent.
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }

            TextView textView = (TextView) v.findViewById(R.id.StrText);
            textView.setText(listdata.get(position));


            // Odd positions, which hold values, get MainFon and even ones, which hold labels, get
            // InfoGray; for example position 0 (name label) is gray and position 1 (the name) uses
            // MainFon.
            if ((position & 1) == 1)
            {
                v.setBackgroundColor(getResources().getColor(R.color.MainFon));
            }
            else
            {
                v.setBackgroundColor(getResources().getColor(R.color.InfoGray));
            }
            return v;
        }
    }
    private Button butFull;
    private Button butFullset;
    private Button butHave;
    private Button butWant;
    private Button butBuy;
    /**
     * Coin id from the Intent, or -1 when the extra is missing, in which case the query finds no
     * row.
     */
    private int id_monet;
    /**
     * Passed on unchanged to the have, want and sell screens.
     */
    private int id_general;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Alternating label and value strings shown by myAdapter; fillData replaces it on each load.
     */
    private ArrayList<String> listdata;
    private ListView gridview;
    private myAdapter mAdapter;
    private ImageView image;

    private String info_year="";
    private String info_name="";
    /**
     * Price sent to the have and want screens: the base price from the row, or, when that is zero,
     * a value set by the rarity rules in fillData.
     */
    private float price = 0;
    /**
     * Base price exactly as parsed from the price column; only the sell screen receives it.
     */
    private float realbaseprice = 0;
    private static final String http="http://www.trionclub.ru/rus/";
    /**
     * Page address built from the constant above plus the row's http column, or an empty string
     * when that column is null.
     */
    private String adres="";
    /**
     * Path of the user's custom image, or an empty string when there is none; fillData turns a
     * null column into "", so the equals checks elsewhere get a non-null value.
     */
    private String myhttp="";
    /**
     * When false, fillData leaves out the mint field and does not add it to info_year.
     */
    boolean b_dvor=true;
    /**
     * When false, the have, want and sell buttons are hidden in onCreate.
     */
    boolean b_showbutton = true;
    ImageView imageavers;
    ImageView imagerevers;
    String str_revers="";
    String str_avers="";
    /**
     * Read from settings in onCreate; 0 picks the ExternalDbOpenHelper constructor without a mode,
     * any other value the one with MODE_PRIVATE.
     */
    private int path=-1;
    private int my_qulity = 0;
    private SharedPreferences mSettings;
    /**
     * Count read from the value column and shown in t_nmonet.
     */
    Integer n_monet = 0;
    TextView t_nmonet;
    /**
     * Set once the OK result has been given to this activity's own caller, so setResult runs only
     * once.
     */
    private boolean save_intent = false;
    SharedPreferences sp;

    // после возврата с результатом обновляем счётчики
    private ActivityResultLauncher<Intent> HaveWantBuyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result from the have, want or sell screen counts; any other code
                    // leaves both the result and the counters alone.
                    if (result.getResultCode() == RESULT_OK) {
                        // Tells the screen that opened this one that something changed; the result
                        // is set once even if several screens return OK.
                        if (!save_intent) {
                            setResult(RESULT_OK, new Intent());
                            save_intent = true;
                        }
                        // Asks Parse Cloud again so the button counts reflect the change just
                        // made.
                        HaveWantBuy();
                    }}});

    public ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo2);

        // Both extras fall back to -1 when absent.
        id_monet = getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
        id_general = getIntent().getIntExtra("an.osintsev.allcoinrus.id_general", -1);
        // Private settings file named "mysettings", separate from the default preferences read
        // below.
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // Read before create_base runs, since fillData chooses the helper constructor by it.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        image = findViewById(R.id.history);
        image.setVisibility(View.GONE);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags default to true and are read before fillData and the button setup use them.
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR),true);
        b_showbutton = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWBUTTON),true);

        butFull = (Button) findViewById(R.id.butfull);
        butFullset = (Button) findViewById(R.id.butsetfull);
        butHave = (Button) findViewById(R.id.buthave);
        butWant = (Button) findViewById(R.id.butwant);
        butBuy = (Button) findViewById(R.id.butbyimonet);


        gridview = (ListView) findViewById(R.id.GridMonet);
        imageavers = (ImageView) findViewById(R.id.iconavers);
        imagerevers = (ImageView) findViewById(R.id.iconrevers);
        t_nmonet = (TextView)findViewById(R.id.textnmonet);

        // Buy uses GONE and the other two INVISIBLE, so only the sell button gives up its space.
        if (!b_showbutton) { butHave.setVisibility(View.INVISIBLE); butWant.setVisibility(View.INVISIBLE); butBuy.setVisibility(View.GONE);}

        // Counts are requested only for a signed-in user with buttons enabled; a signed-out user
        // gets the buttons hidden. Any error from Firebase here is ignored, leaving the buttons as
        // the code above set them.
        try {
            mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            // mAuth is kept in a field because the Click methods check the signed-in user again on
            // each tap.
            if (currentUser != null) {
                if (b_showbutton) { HaveWantBuy(); }
            } else {
                butHave.setVisibility(View.INVISIBLE);
                butWant.setVisibility(View.INVISIBLE);
                butBuy.setVisibility(View.GONE);
            }
        } catch (Throwable e) {}

        // Started last, after every view is bound, because onPostExecute writes to them.
        new create_base().execute();
    }

    @Override
    protected void onDestroy() {
        // Releases the database in case a task still holds it, once that task is done.
        CloseDB();
        super.onDestroy();
    }

    private void SetHttpMonet(int id_monet, String myhttp) {
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
            database= dbOpenHelper.openDataBase();
            String myQuery = "update monets set myhttp=? WHERE _id="+Integer.toString(id_monet);
            try {
                database.beginTransaction();
                database.execSQL(myQuery, new Object[]{myhttp});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                database.endTransaction();
            }
        } catch (Throwable ex)
        {
            Toast.makeText(this, getResources().getString(R.string.errordb)+ex.toString(),Toast.LENGTH_LONG).show();
        }
        finally {
            CloseDB();
        }

    }
    /**
     * Reads the single monets row for id_monet and turns each present column into a label and
     * value pair in listdata, setting the image, link, price and name fields on the way. It locks
     * the activity together with updateData and CloseDB, and closes the database when done.
     */
    private synchronized void fillData()
    {
        // A new list on every call, so the adapter made afterwards shows only this load.
        listdata = new ArrayList<String>();
        Cursor cursor = null;
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);

            database= dbOpenHelper.openDataBase();
            // id_monet is an int, so it is joined into the query as a number.
            String SelectQ = "select * from monets where _id="+id_monet+" ORDER BY _id ASC";
            cursor = database.rawQuery(SelectQ, null);
            // For an id that matches no row the loop body never runs and the fields keep their
            // earlier values.
            while (cursor.moveToNext()) {
                // These names feed the asset lookup in onPostExecute and are sent to the have,
                // want and sell screens.
                str_revers = cursor.getString(cursor.getColumnIndex("pic_revers"));
                str_avers = cursor.getString(cursor.getColumnIndex("pic_avers"));

                String info = "";

                info = cursor.getString(cursor.getColumnIndex("name"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(info);

                    // info_name and info_year are reused by market_show and by the extras of the
                    // Click methods.
                    info_name = info;
                }
                info = cursor.getString(cursor.getColumnIndex("year"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.year));
                    listdata.add(info);

                    info_year = info;
                }
                // The mint is appended to info_year after a space, for example year "1997" and
                // mint "A" give "1997 A".
                if (b_dvor) {
                    info = cursor.getString(cursor.getColumnIndex("dvor"));
                    if ((info != null) && (!info.equals(""))) {
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(info);

                        // A non-empty mint value is also listed as its own row in listdata.
                        info_year += " "+info;
                    }
                }

                info = cursor.getString(cursor.getColumnIndex("date_vipusk"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.datevipusk));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("tiraz"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("katalog"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.katalognumber));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("splav"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("massa"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("diametr"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("tolshcina"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("gurt"));
                if (info != null) {
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(info);
                }

                info = cursor.getString(cursor.getColumnIndex("info"));
                // Unlike the fields above, info and coment are also skipped when empty, not only
                // when null.
                if ((info != null) && (!info.equals(""))) {
                    listdata.add(getResources().getString(R.string.inform));
                    listdata.add(info);
                }
                info = cursor.getString(cursor.getColumnIndex("coment"));
                if ((info != null) && (!info.equals(""))) {
                    listdata.add(getResources().getString(R.string.Comment));
                    // Each "(%*)" marker in the comment becomes a line break.
                    listdata.add(info.replace("(%*)","\n"));
                }

                // цена
                info = cursor.getString(cursor.getColumnIndex("price"));
                // realbaseprice takes the parsed number before the zero check, so it follows the
                // column even when it is 0.
                realbaseprice = Float.parseFloat(info);
                // The check compares text, so only the exact string "0" hides the row; "0.00"
                // would be listed and set price to 0.
                if (!info.equals("0")) {
                    listdata.add(getResources().getString(R.string.baseprice));
                    listdata.add(info);

                    price = Float.parseFloat(info);
                }

                // The rarity rules apply only while price is still 0, so a listed base price is
                // never replaced.
                Integer iraritet = cursor.getInt(cursor.getColumnIndex("raritet"));
                if (iraritet != null) {
                    // Rarity 2 with no price stores -2 in price.
                    if ((iraritet == 2) && (price==0)) {
                        price = -2;
                    }
                    // Rarity 0 with no price uses the nominal column divided by 100, for example
                    // 50 gives 0.5.
                    if ((iraritet == 0) && (price == 0)) {
                        price = cursor.getFloat(cursor.getColumnIndex("nominal"))/100;
                    }
                }

                // The quality value is sent to the sell screen as the qulity extra.
                Integer iquality = cursor.getInt(cursor.getColumnIndex("quality"));
                if (iquality != null)
                {
                    my_qulity = iquality;
                }
                else
                {
                    my_qulity = 0;
                }

                // The user's own price is listed only when the column text is not empty.
                info = cursor.getString(cursor.getColumnIndex("myprice"));
                if (!info.equals("")) {
                    listdata.add(getResources().getString(R.string.myprice));
                    listdata.add(info);
                }

                // The stored custom image path decides in onPostExecute whether Glide or the
                // assets supply the pictures.
                info = cursor.getString(cursor.getColumnIndex("myhttp"));
                if (info != null) myhttp = info;
                else myhttp = "";

                // The http column holds the part appended to the constant address; null gives an
                // empty adres.
                info = cursor.getString(cursor.getColumnIndex("http"));
                if (info != null) {
                    adres = http+info;
                } else {
                    adres = "";
                }

                // The value column fills the counter shown in onPostExecute.
                n_monet = cursor.getInt(cursor.getColumnIndex("value"));
                if (n_monet == null) n_monet = 0;

            }
        } catch (final Throwable ex) {
            // fillData runs on a background thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FullMonet2Activity.this,  getResources().getString(R.string.errordb)+ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            // The cursor and the connection are closed even when reading fails.
            if (cursor != null) cursor.close();
            CloseDB();
        }
    }

    /**
     * Lists the names from the market_name array, and the tapped index picks the base address at
     * the same index of market_http, to which name and year are added joined by "+", without
     * encoding.
     */
    private void market_show(String name, String year) {
        AlertDialog.Builder alert_market = new AlertDialog.Builder(FullMonet2Activity.this,R.style.MyAlertDialog);
        alert_market.setTitle(getResources().getString(R.string.searchcoins));
        alert_market.setItems(getResources().getStringArray(R.array.market_name), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 2 appends name and year and then a fixed partner parameter.
                if (which == 2)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getResources().getStringArray(R.array.market_http)[which]+name+"+"+year+"&partner=PARTNER_ID"));
                    startActivity(intent);
                }

                if (which == 1)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Index 1 puts "&q=" before the name and year.
                    intent.setData(Uri.parse(getResources().getStringArray(R.array.market_http)[which]+"&q="+name+"+"+year));
                    startActivity(intent);
                }

                if (which == 0)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Index 0 appends name and year straight after the base address.
                    intent.setData(Uri.parse(getResources().getStringArray(R.array.market_http)[which]+name+"+"+year));
                    startActivity(intent);
                }
            }
        });

        AlertDialog alert_d_choose = alert_market.create();
        alert_d_choose.show();
    }
    /**
     * Stores the current myhttp in the monets row for id_monet inside a transaction, reporting
     * errors through the UI thread since it runs in update_base's background thread.
     */
    private synchronized void updateData()
    {
        try {
            if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
            database= dbOpenHelper.openDataBase();
            // The path is bound as a parameter, so any characters in it reach the column
            // unchanged.
            String myQuery = "update monets set myhttp=? WHERE _id="+id_monet;
            try {
                // The update is kept only if setTransactionSuccessful is reached; on an
                // SQLException endTransaction in the finally rolls it back.
                database.beginTransaction();
                database.execSQL(myQuery, new Object[]{myhttp});
                database.setTransactionSuccessful();
            } catch (final SQLException e) {
                // Background thread, so the SQL error toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FullMonet2Activity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                // Always ends the transaction, whether it committed or not, before CloseDB runs.
                database.endTransaction();
            }
        } catch (final Throwable ex)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FullMonet2Activity.this,  getResources().getString(R.string.errordb)+ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            CloseDB();
        }

    }

    //продать
    public void ClickBuy(View view) {
        // Opens the sell screen only for a signed-in user; otherwise a toast asks the user to sign
        // in.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser!= null) {
            Intent intent = new Intent(this, WantBuyActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
            // Type 0 with WantBuyActivity; the result comes back through HaveWantBuyLauncher,
            // which refreshes the counts.
            intent.putExtra("an.osintsev.allcoinrus.type", 0);
            intent.putExtra("an.osintsev.allcoinrus.id_general", id_general);
            intent.putExtra("an.osintsev.allcoinrus.strrevers", str_revers);
            intent.putExtra("an.osintsev.allcoinrus.stravers", str_avers);
            intent.putExtra("an.osintsev.allcoinrus.info_year", info_year);
            intent.putExtra("an.osintsev.allcoinrus.info_name", info_name);
            // The sell screen gets the raw base price and quality, whereas the have and want
            // screens get the adjusted price.
            intent.putExtra("an.osintsev.allcoinrus.price", realbaseprice);
            intent.putExtra("an.osintsev.allcoinrus.qulity", my_qulity);
            HaveWantBuyLauncher.launch(intent);
        } else {
            Toast.makeText(this,getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
            return;
        }
    }
    public void ClickClose(View view) {
        finish();
    }
    public void ClickHave(View view) {
        // Opens WantActivity in have mode for a signed-in user; its result returns through
        // HaveWantBuyLauncher.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser!= null) {

            Intent intent = new Intent(this, WantActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
            // Type 0 together with the HaveMonet and HaveUser status strings marks the have list;
            // ClickWant uses type 1 with the want strings.
            intent.putExtra("an.osintsev.allcoinrus.type", 0);
            intent.putExtra("an.osintsev.allcoinrus.id_general", id_general);

            intent.putExtra("an.osintsev.allcoinrus.statusmonet", "HaveMonet");
            intent.putExtra("an.osintsev.allcoinrus.statususer", "HaveUser");
            intent.putExtra("an.osintsev.allcoinrus.strrevers", str_revers);
            intent.putExtra("an.osintsev.allcoinrus.stravers", str_avers);
            intent.putExtra("an.osintsev.allcoinrus.info_year", info_year);
            intent.putExtra("an.osintsev.allcoinrus.info_name", info_name);
            intent.putExtra("an.osintsev.allcoinrus.price", price);

            HaveWantBuyLauncher.launch(intent);

         } else {
            Toast.makeText(this,getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
            return;
        }
    }
    public void ClickMolotok(View view) {
        // Uses info_name and info_year from fillData, which are still empty strings if the load
        // has not finished.
        market_show(info_name, info_year);
    }
    public void ClickWant(View view) {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser!= null) {

            final Intent intent = new Intent(this, WantActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
            // Type 1 with WantMonet and WantUser selects the want list in the same WantActivity
            // that ClickHave opens.
            intent.putExtra("an.osintsev.allcoinrus.type", 1);
            intent.putExtra("an.osintsev.allcoinrus.id_general", id_general);
            intent.putExtra("an.osintsev.allcoinrus.statusmonet", "WantMonet");
            intent.putExtra("an.osintsev.allcoinrus.statususer", "WantUser");
            intent.putExtra("an.osintsev.allcoinrus.strrevers", str_revers);
            intent.putExtra("an.osintsev.allcoinrus.stravers", str_avers);
            intent.putExtra("an.osintsev.allcoinrus.info_year", info_year);
            intent.putExtra("an.osintsev.allcoinrus.info_name", info_name);
            intent.putExtra("an.osintsev.allcoinrus.price", price);

            HaveWantBuyLauncher.launch(intent);


        } else {
            Toast.makeText(this,getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Closes the database before its helper and clears both fields, so a second call does nothing.
     * Each database method opens its own helper and closes it here. It shares the lock of fillData
     * and updateData, so onDestroy waits for a running one instead of closing the database under it.
     */
    public synchronized void CloseDB() {
        // закрываем подключение к БД
        if (database != null) {    database.close(); database = null;   }
        if (dbOpenHelper != null) {  dbOpenHelper.close();  dbOpenHelper = null; }
    }
    private FirebaseAuth mAuth;
    /**
     * Asks a Parse Cloud function, named by a string resource, for how many users have, want or
     * sell this coin, then writes those numbers into the three button labels.
     */
    public void HaveWantBuy() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("idMonet", id_monet);

        // The second parameter's name and value both come from string resources passed through
        // DeCode.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4,14))));
        // Runs in the background; the callback below handles the reply.
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap resultmap, ParseException e) {
                // On an error or an empty reply the buttons keep their current text and
                // visibility.
                if (e == null && resultmap != null){
                    Integer countWant = (Integer) resultmap.get("want");
                    Integer countHave = (Integer) resultmap.get("have");
                    Integer countBuy = (Integer) resultmap.get("buy");


                    // Each count is added in brackets after the button text, for example a have
                    // count of 3 gives the have label followed by "(3)".
                    butHave.setText(getResources().getString(R.string.bHaveMonet)+"("+Long.toString(countHave)+")");
                    butHave.setVisibility(View.VISIBLE);
                    butWant.setText(getResources().getString(R.string.bWantMonet)+"("+Long.toString(countWant)+")");
                    butWant.setVisibility(View.VISIBLE);
                    butBuy.setText(getResources().getString(R.string.bBuyMonet)+"("+Long.toString(countBuy)+")");
                    butBuy.setVisibility(View.VISIBLE);

                }

            }
        });

    }

    public void History_Click(View view) {
        // The history screen receives this coin's id as its history id.
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("an.osintsev.allcoinrus.id_history", id_monet);
        startActivity(intent);
    }
    public void clean_revers() {
        // Clearing myhttp and saving it makes the pictures return to the bundled assets, and the
        // next fillData reads an empty path.
        myhttp = "";
        new update_base().execute();

    }
    public void folder_revers() {
        // Lets the user pick any openable image; the answer arrives in onActivityResult with
        // request code 12013.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // 12013 is kept apart from GALLERY_REQUEST so onActivityResult can tell the picker from
        // SetImage.
        startActivityForResult(intent,12013);

    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {"_data"};
        String res = null;
        CursorLoader loader = new CursorLoader(FullMonet2Activity.this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SetImage answers with result code 12000 and a setimage extra: 0 opens the image picker,
        // 1 clears the custom image, anything else is ignored.
        if ((requestCode==GALLERY_REQUEST) && (data!=null) && (resultCode==12000))
        {
            // -1 when the extra is missing, which matches neither case.
            int numitem = data.getIntExtra("an.osintsev.allcoinrus.setimage",-1);
            switch (numitem)
            {
                case  0:
                    folder_revers();
                    break;
                case  1:
                    clean_revers();
                    break;

            }
        }
        // If FileUtil throws, the error is shown and the custom image stays.
        if ((requestCode == 12013) && (data != null) && (resultCode == RESULT_OK)) {
            String myrealpath="";
            try {
                // Stores the path of the File that FileUtil.from returns for the picked URI.
                myrealpath = FileUtil.from(this, data.getData()).getPath();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.error) + e.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            // myhttp is set before update_base runs, so updateData writes this path and
            // onPostExecute loads it with Glide.
            myhttp = myrealpath;
            new update_base().execute();

        }


    }

    /**
     * Request code for SetImage, checked in onActivityResult.
     */
    static final int GALLERY_REQUEST = 1;

    /**
     * Opens SetImage, whose choice comes back in onActivityResult under GALLERY_REQUEST.
     */
    public void onClickSet(View view) {
        Intent intent = new Intent(this, SetImage.class);
        startActivityForResult(intent, GALLERY_REQUEST);

    }
    public void onClick(View view)
    {
        // Without a custom image the page address opens in a viewer; butFull is hidden when both
        // are empty.
        if (myhttp.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adres));
            startActivity(intent);
        }
        else
        {
            // With a custom image, FullImg gets its path in the img extra.
            Intent intent = new Intent(this, FullImg.class);
            intent.putExtra("an.osintsev.allcoinrus.img",myhttp);
            startActivity(intent);

        }
    }



}
