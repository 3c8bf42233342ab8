/*
 * Shows the details of one coin row from a local SQLite table, with obverse and reverse pictures
 * and a list of label and value rows. onCreate reads the coin id from the launching intent and the
 * database mode from settings, then starts create_base: its background fillData fills listdata and
 * the image, price and link fields, and its onPostExecute draws the images and attaches myAdapter.
 * A user-chosen picture path is kept in myhttp; choosing a file or clearing it writes the value
 * back through update_base and updateData, then redraws. For signed-in users, Have, Want and Buy
 * open other screens, and each RESULT_OK return refreshes their counts from a Parse cloud
 * function. fillData, updateData and CloseDB are synchronized on the activity and share the
 * database and dbOpenHelper fields.
 */
package an.osintsev.allcoinrus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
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
import android.provider.MediaStore;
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
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FullMonetActivity extends AppCompatActivity {
    /**
     * Row id of the coin, taken from the launching intent; it is -1 when the extra is absent, and
     * fillData then queries _id=-1.
     */
    private int id_monet;
    private int id_general;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    SharedPreferences sp;
    ImageView imageavers;
    ImageView imagerevers;
    /**
     * Year text, with the mint value added after a space when b_dvor is on. It is passed with
     * info_name to the Have, Want and Buy screens.
     */
    private String info_year = "";
    private String info_name = "";
    /**
     * Price passed by ClickHave and ClickWant: the base price from the row, or a value derived
     * from rarity when the base price is "0". realbaseprice always holds the parsed price column,
     * even when it is 0, and ClickBuy passes that instead.
     */
    private float price = 0;
    private float realbaseprice = 0;
    /**
     * Web page address: the http prefix plus the row's http column, or empty when that column is
     * null. myhttp is the stored path of a user-picked picture; when it is non-empty it replaces
     * the asset pictures.
     */
    private String adres =  "";
    private String myhttp =  "";
    private static final String http="http://www.trionclub.ru/rus/";
    boolean b_dvor = true;
    boolean b_showbutton = true;
    String str_revers = "";
    String str_avers = "";
    private myAdapter mAdapter;
    private ListView gridview;
    private ImageView image;
    /**
     * Database location mode from settings. 0 selects the two-argument ExternalDbOpenHelper
     * constructor; any other value, including the -1 default, selects the MODE_PRIVATE one.
     */
    private int path =-1;
    private SharedPreferences mSettings;
    private int my_qulity = 0;
    /**
     * Flat list that alternates label and value, so even positions hold labels and odd positions
     * hold values. Each fillData call replaces it.
     */
    private ArrayList<String> listdata ;
    private FirebaseAuth mAuth;
    private Button butFull;
    private Button butFullset;
    private Button butHave;
    private Button butWant;
    private Button butBuy;
    /**
     * Ensures setResult(RESULT_OK) is called only once, on the first successful return from a
     * Have, Want or Buy screen.
     */
    private boolean save_intent = false;
    public ProgressDialog mProgressDialog;

    /**
     * Registered during field initialization, because the Activity Result API needs registration
     * before the activity is started. On RESULT_OK it marks this activity's own result as OK once,
     * so the caller learns something changed, and then reloads the three counts.
     */
    private ActivityResultLauncher<Intent> HaveWantBuyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode()== RESULT_OK) {
                        if (!save_intent)
                        {
                            setResult(RESULT_OK,new Intent());
                            save_intent = true;
                        }
                        HaveWantBuy();
                    }
                }
            });

    /**
     * Stores adres in the row's myhttp column on the calling thread, inside a transaction. On
     * SQLException the transaction ends without being marked successful, so the update is rolled
     * back and the message is toasted. CloseDB runs on both the success path and the failure path.
     */
    private void SetHttpMonet(int id_monet,String adres){
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            // The int id is joined into the SQL text, while the new value is bound as a parameter,
            // so any characters in it are stored as they are.
            final String sql = "update monets set myhttp=? WHERE _id=" + Integer.toString(id_monet);
            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{adres});
                database.setTransactionSuccessful();
            } catch (SQLException e){
                Toast.makeText(this,e.toString(), Toast.LENGTH_LONG).show();
            }finally {
                database.endTransaction();
            }
        }catch (Throwable t) {
            try {
                Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
            } finally {
                CloseDB();
            }
        }
        CloseDB();
    }

    /**
     * Loads the row on a background thread through fillData, then shows the result on the UI
     * thread in onPostExecute.
     */
    private class create_base extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            fillData();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A non-empty custom path takes priority: Glide loads it into the reverse view,
                // and the obverse view is hidden but keeps its space (INVISIBLE).
                if (!myhttp.equals("")) {
                    imagerevers.setVisibility(View.VISIBLE);
                    Glide.with(FullMonetActivity.this).load(myhttp).centerInside().into(imagerevers);
                    imageavers.setVisibility(View.INVISIBLE);
                } else {
                    // Otherwise each side loads the asset named by its column plus ".gif", and a
                    // null column hides that view with GONE. If an asset is missing, open throws
                    // and the catch shows a toast, so views later in this block are left
                    // unchanged.
                    if (str_revers != null) {
                        InputStream ims = getAssets().open(str_revers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imagerevers.setVisibility(View.VISIBLE);
                        imagerevers.setImageDrawable(d);
                    } else {
                        imagerevers.setVisibility(View.GONE);
                    }
                    if (str_avers != null) {
                        InputStream ims = getAssets().open(str_avers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(d);
                    } else {
                        imageavers.setVisibility(View.GONE);
                    }
                }
                // The history icon, hidden in onCreate, is shown only when this coin id appears in
                // MyCode.idhistory.
                if (MyCode.idhistory.indexOf(Integer.valueOf(id_monet)) != -1) {
                    image.setVisibility(View.VISIBLE);
                }
            } catch (Throwable t) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this toast at
                // once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.error) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // These lines run after the try block, even when a picture failed to load. The
            // full-info button is hidden only when there is neither a web address nor a custom
            // picture.
            butFullset.setVisibility(View.VISIBLE);
            if (adres.equals("")&&myhttp.equals(""))
                butFull.setVisibility(View.GONE);
            else
                butFull.setVisibility(View.VISIBLE);

            // Created here, after fillData has filled listdata, because getCount reads that list.
            mAdapter = new FullMonetActivity.myAdapter(FullMonetActivity.this);
            gridview.setAdapter(mAdapter);
        }
    }

    /**
     * Saves myhttp and then redraws only the pictures and the full-info button. listdata, the
     * adapter and the history icon are not rebuilt.
     */
    private class update_base extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            updateData();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (!myhttp.equals("")) {
                    imagerevers.setVisibility(View.VISIBLE);
                    Glide.with(FullMonetActivity.this).load(myhttp).centerInside().into(imagerevers);
                    imageavers.setVisibility(View.INVISIBLE);
                } else {
                    if (str_revers != null) {
                        InputStream ims = getAssets().open(str_revers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imagerevers.setVisibility(View.VISIBLE);
                        imagerevers.setImageDrawable(d);
                    } else {
                        imagerevers.setVisibility(View.GONE);
                    }
                    if (str_avers != null) {
                        InputStream ims = getAssets().open(str_avers + ".gif");
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(d);
                    } else {
                        imageavers.setVisibility(View.GONE);
                    }
                }


            } catch (Throwable t) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.error) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }


            if (adres.equals("")&&myhttp.equals(""))
                butFull.setVisibility(View.GONE);
            else
                butFull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the current myhttp into the coin's row. It runs on the background thread, so toasts
     * go through runOnUiThread. Each call opens its own database and closes it in finally.
     */
    private synchronized void updateData(){
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(FullMonetActivity.this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(FullMonetActivity.this, "allcoins.db", Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            final String sql = "update monets set myhttp=? WHERE _id=" + id_monet;

            try {
                database.beginTransaction();
                        database.execSQL(sql, new Object[]{myhttp});
                        database.setTransactionSuccessful();
            } catch (SQLException ex){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }finally {
                database.endTransaction();
            }

        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            CloseDB();
        }
    }

    /**
     * Reads the coin's row. For each column that has a value, it appends a localized label and
     * then the value to listdata, and it also sets the picture, price, quality and link fields
     * used later. It runs on the background thread inside create_base.
     */
    private synchronized void fillData(){
        listdata = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(FullMonetActivity.this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(FullMonetActivity.this, "allcoins.db", Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            String Query ="select * from monets where _id=" + id_monet + " ORDER BY _id ASC";
            cursor = database.rawQuery(Query,null);
            // Each matching row appends its own pairs, and the single-value fields keep the last
            // row's values.
            while (cursor.moveToNext()) {
                int i = cursor.getColumnIndex("pic_revers");
                str_revers = cursor.getString(i);
                i = cursor.getColumnIndex("pic_avers");
                str_avers = cursor.getString(i);
                i = cursor.getColumnIndex("name");
                String value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(value);
                    info_name = value;
                }
                i = cursor.getColumnIndex("year");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.year));
                    listdata.add(value);
                    info_year = value;
                }
                // The mint row is included only when b_dvor is on, and the mint is also added to
                // info_year. For example, year "1998" and mint "M" give info_year "1998 M".
                if (b_dvor) {
                    i = cursor.getColumnIndex("dvor");
                    value = cursor.getString(i);
                    if (value != null) {
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(value);
                        info_year = info_year + " " + value;
                    }
                }
                i = cursor.getColumnIndex("date_vipusk");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.datevipusk));
                    listdata.add(value);
                }
                // Circulation, info and comment are skipped when null or empty; most other columns
                // here are skipped only when null.
                i = cursor.getColumnIndex("tiraz");
                value = cursor.getString(i);
                if (value != null && !value.equals("")) {
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("katalog");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.katalognumber));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("splav");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("massa");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("diametr");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("tolshcina");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("gurt");
                value = cursor.getString(i);
                if (value != null) {
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("info");
                value = cursor.getString(i);
                if (value != null&&!value.equals("")) {
                    listdata.add(getResources().getString(R.string.inform));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("coment");
                value =cursor.getString(i);
                if (value != null&&!value.equals("")) {
                    listdata.add(getResources().getString(R.string.Comment));
                    // Each "(%*)" marker in the stored comment becomes a line break.
                    listdata.add(value.replace("(%*)","\n"));
                }

                i = cursor.getColumnIndex("price");
                value = cursor.getString(i);
                // A null price makes parseFloat throw, and the catch below then toasts, so no
                // later column is read. Only the exact text "0" hides the row, so "0.0" would
                // still be listed and would set price to 0.
                realbaseprice = Float.parseFloat(value);
                if (!value.equals("0")) {
                    listdata.add(getResources().getString(R.string.baseprice));
                    listdata.add(value);
                    price = Float.parseFloat(value);
                }
                // without a base price, derive one from the rarity
                i = cursor.getColumnIndex("raritet");
                Integer index = i;
                if (index != null) {
                    i = cursor.getInt(i);
                    // Rarity is used only when no base price was set. Rarity 2 gives -2; rarity 0
                    // gives nominal / 100, so a nominal of 500 gives 5.0; any other rarity leaves
                    // price at 0.
                    if (price == 0) {
                        if (i == 2) {
                            price = -2;
                        }
                        if (i == 0) {
                            i = cursor.getColumnIndex("nominal");
                            price = cursor.getFloat(i) / 100;
                        }
                    }
                }


                i = cursor.getColumnIndex("quality");
                index = i;
                if (index != null) {
                    i = cursor.getInt(i);
                    // The quality value is sent only by ClickBuy, to WantBuyActivity.
                    my_qulity = i;
                }
                else my_qulity = 0;

                i = cursor.getColumnIndex("myprice");
                value = cursor.getString(i);
                // An empty user price adds no row.
                if (!value.equals("")) {
                    listdata.add(getResources().getString(R.string.myprice));
                    listdata.add(value);
                }
                i = cursor.getColumnIndex("myhttp");
                value = cursor.getString(i);
                // A null custom path becomes "", which the rest of the class reads as "no custom
                // picture".
                if (value != null) {
                    myhttp = value;
                }
                else
                    myhttp = "";

                i = cursor.getColumnIndex("http");
                value = cursor.getString(i);
                if (value != null) {
                    adres = http + value;
                }
                else
                    adres = "";
            }

        }catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally{
            // Runs after a successful read or a failure: the cursor is closed first, then the
            // database and helper.
            if (cursor != null) cursor.close();
            CloseDB();
        }
    }

    /**
     * Ignores a tap within 500 ms of the last press recorded in MyCode.button_pressed, which is
     * shared by all three buttons. For example, after a press at 10000, a tap at 10400 fails 10500
     * < 10400 and is dropped. Only a signed-in user gets WantBuyActivity; it is sent type 0, the
     * raw base price and the quality.
     */
    public void ClickBuy(View v){
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
                if (mAuth.getCurrentUser() != null) {
                    Intent HaveWantIntent = new Intent(this, WantBuyActivity.class);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.type", 0);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.id_general",id_general);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.strrevers", str_revers);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.stravers", str_avers);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.info_year", info_year);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.info_name", info_name);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.price", realbaseprice);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.qulity", my_qulity);
                    HaveWantBuyLauncher.launch(HaveWantIntent);

                } else {
                    Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Finishes without setting a result here, so any RESULT_OK set earlier by the launcher
     * callback stays in place.
     */
    public void ClickClose(View v){
        this.finish();
    }

    /**
     * Uses the same 500 ms guard and sign-in check as ClickBuy. It opens WantActivity with type 0
     * and the possibly derived price.
     */
    public void ClickHave (View v){
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
                if (mAuth.getCurrentUser() != null) {
                    Intent HaveWantIntent = new Intent(this, WantActivity.class);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.type", 0);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.id_general",id_general);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.strrevers", str_revers);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.stravers", str_avers);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.info_year", info_year);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.info_name", info_name);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.price", price);
                    HaveWantBuyLauncher.launch(HaveWantIntent);
                } else {
                    Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * Matches ClickHave except for the type extra, which is 1 here, so WantActivity knows which
     * list to use.
     */
    public void ClickWant (View v){
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
                if (mAuth.getCurrentUser() != null) {
                    Intent HaveWantIntent = new Intent(this, WantActivity.class);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.type", 1);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.id_general",id_general);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.strrevers", str_revers);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.stravers", str_avers);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.info_year", info_year);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.info_name", info_name);
                    HaveWantIntent.putExtra("an.osintsev.allcoinrus.price", price);
                    HaveWantBuyLauncher.launch(HaveWantIntent);
                } else {
                    Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * Each reference is nulled after closing, so calling this more than once, or from both finally
     * blocks and onDestroy, is harmless. It shares the lock of fillData and updateData, so
     * onDestroy waits for a running one instead of closing the database under it.
     */
    public synchronized void CloseDB(){
        if (database!= null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper!=null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    /**
     * Shows each listdata entry as one row. getItem and getItemId return the position, and
     * getString returns the text.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater= LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        public String getString (int position){
            return listdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a view only when there is none to reuse; a recycled view just has its text
            // and background reset.
            if (convertView ==null){
                convertView=mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }
            TextView t =(TextView) convertView.findViewById(R.id.StrText);
            t.setText(listdata.get(position));
            // Odd positions (values) get MainFon and even positions (labels) get InfoGray. For
            // example, position 3 gives 3&1 = 1, so it gets MainFon.
            if ((position&1)==1) convertView.setBackgroundColor(getResources().getColor(R.color.MainFon));
            else convertView.setBackgroundColor(getResources().getColor(R.color.InfoGray));
            return convertView;
        }
    }

    /**
     * Calls the Parse cloud function named by a string resource with this coin id and a second
     * parameter, whose name and value are built from string resources through DeCode. On success
     * with a non-null map, it writes the want, have and buy counts into the button labels, for
     * example "(3)", and makes all three buttons visible.
     */
    public void HaveWantBuy(){

        HashMap<String, Object> H_WBparams = new HashMap<>();
        H_WBparams.put("idMonet", id_monet);
        H_WBparams.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), H_WBparams, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    if (object != null) {
                        Integer countWant = (Integer) object.get("want");
                        Integer countHave = (Integer) object.get("have");
                        Integer countBuy = (Integer) object.get("buy");
                        butHave.setText(getResources().getString(R.string.bHaveMonet) + "("+Long.toString(countHave)+")");
                        butHave.setVisibility(View.VISIBLE);
                        butWant.setText(getResources().getString(R.string.bWantMonet) + "("+Long.toString(countWant)+")");
                        butWant.setVisibility(View.VISIBLE);
                        butBuy.setText(getResources().getString(R.string.bBuyMonet) + "("+Long.toString(countBuy)+")");
                        butBuy.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    /**
     * Opens HistoryActivity for this coin id without waiting for a result.
     */
    public void History_Click(View view){
        Intent History_Now = new Intent(this, HistoryActivity.class);
        History_Now.putExtra("an.osintsev.allcoinrus.id_history",id_monet);
        startActivity(History_Now);
    }

    /**
     * Clears the custom picture and saves the empty string, so the next redraw returns to the
     * asset pictures.
     */
    public void clean_revers(){
        myhttp ="";
        new update_base().execute();
    }

    /**
     * Opens the system document picker filtered to images. The result comes back to
     * onActivityResult with request code 12013.
     */
    public void folder_revers() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("image/*");
        startActivityForResult(intent, 12013);
    }

    /**
     * Request code for the SetImage screen, checked in onActivityResult.
     */
    static final int GALLERY_REQUEST = 1;


    /**
     * Queries MediaStore's DATA column for a content URI and returns the first row's value, or
     * null when no cursor comes back. loadInBackground runs synchronously on the calling thread.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        @SuppressLint("StaticFieldLeak") CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else
            return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only when SetImage returns result code 12000 with data. A setimage value of 0
        // opens the picker, 1 clears the picture, and any other value is ignored.
        if (requestCode == GALLERY_REQUEST && data!=null && resultCode == 12000) {
            int typeset = data.getIntExtra("an.osintsev.allcoinrus.setimage", -1);
            switch (typeset) {
                case 0:
                    folder_revers();
                    break;
                case 1:
                    clean_revers();
                    break;
            }

        }
        if (requestCode == 12013 && data!=null && resultCode == RESULT_OK) {
            // This local path shadows the database-mode field, which stays unchanged.
            String path = "";
            File file;
            // If copying the picked document fails, the error is shown and the custom image stays.
            try {
                // FileUtil.from turns the picked document into a File, and that file's path
                // becomes the custom picture, which update_base saves and shows.
                file = FileUtil.from(this,data.getData());
                path = file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.error) + e.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            myhttp = path;
            new update_base().execute();

        }
    }

    /**
     * With no custom picture, opens adres in a browser through ACTION_VIEW; otherwise it shows the
     * picture in FullImg. butFull is hidden when both values are empty.
     */
    public void onClick(View view) {
        if (myhttp.equals("")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(adres));
            startActivity(i);
        }
        else
        {
            Intent intent = new Intent(this, FullImg.class);
            intent.putExtra("an.osintsev.allcoinrus.img",myhttp);
            startActivity(intent);
        }
    }

    /**
     * Opens SetImage for a result, which onActivityResult handles under GALLERY_REQUEST.
     */
    public void onClickSet(View view) {
        Intent intent = new Intent(this, SetImage.class);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Reads the intent and settings and finds all views before create_base starts, because
     * fillData and onPostExecute use them. Have, Want and Buy are hidden when the show-button
     * setting is off or nobody is signed in. Counts are fetched only when the user is signed in
     * and the setting is on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo);
        Intent intent = getIntent();
        id_monet = intent.getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
        id_general = intent.getIntExtra("an.osintsev.allcoinrus.id_general", -1);

        mSettings =  getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // The key comes from a string resource; the -1 default selects the MODE_PRIVATE database
        // helper.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        image = (ImageView) findViewById(R.id.history);
        image.setVisibility(View.GONE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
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
        // Have and Want stay in the layout as INVISIBLE, while Buy is removed with GONE.
        if (!b_showbutton){
            butHave.setVisibility(View.INVISIBLE);
            butWant.setVisibility(View.INVISIBLE);
            butBuy.setVisibility(View.GONE);
        }
        // Any failure in FirebaseAuth setup is ignored, so mAuth may stay null while the coin data
        // still loads.
        try {
            mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser()!=null){
                if (b_showbutton) {
                    HaveWantBuy();
                }
            }else{
                butHave.setVisibility(View.INVISIBLE);
                butWant.setVisibility(View.INVISIBLE);
                butBuy.setVisibility(View.GONE);
            }
        }catch (Throwable t){
        }

        // Started last, after every view and setting it uses has been set up.
        new create_base().execute();
    }

    @Override
    protected void onDestroy() {
        // Closes a database that a background task may have left open, once that task is done.
        CloseDB();
        super.onDestroy();
    }

}
