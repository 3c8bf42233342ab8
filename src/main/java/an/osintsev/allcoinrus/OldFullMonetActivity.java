/*
 * Shows the details of one coin, chosen by the id in the starting intent. A background task reads
 * that coin's row from the monets table of allcoins.db into a flat list of label/value strings,
 * and the inner adapter renders the list as alternating rows. After loading, the reverse and
 * obverse views show either the user's own image path through Glide or bundled .gif assets named
 * by the row. The user can set or clear the own image through SetImage and the document picker;
 * update_base writes the new path back to the row and refreshes the images. The database handle
 * and helper are shared fields that each operation opens and CloseDB releases.
 */
package an.osintsev.allcoinrus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class OldFullMonetActivity extends AppCompatActivity {

    /**
     * Prefix joined to the row's http column to form adres, the page onClick opens when no own
     * image is set.
     */
    private static final String http = "http://www.trionclub.ru/rus/";
    /**
     * Shared with dbOpenHelper by fillData, updateData and SetHttpMonet; each opens its own pair
     * and CloseDB nulls both afterwards.
     */
    private SQLiteDatabase database = null;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Flat list alternating a label and then its value, so even positions hold labels and odd
     * positions hold values; fillData builds it and myAdapter reads it.
     */
    private ArrayList<String> listdata;
    private myAdapter mAdapter;
    /**
     * Row id of the coin taken from the intent; -1 when the extra is missing.
     */
    private int id_monet;
    /**
     * Read from settings: 0 selects the two-argument helper constructor, any other value the one
     * with MODE_PRIVATE.
     */
    private int path=-1;
    /**
     * External page address; empty when the row's http column is null, and together with an empty
     * myhttp that hides butFull.
     */
    private String adres = "";
    private ListView gridview;
    private SharedPreferences mSettings;
    /**
     * Path of the user-chosen image; a non-empty value makes Glide show it in imagerevers and
     * hides imageavers, and an empty value falls back to the asset images.
     */
    private String myhttp="";
    private ImageView image;
    SharedPreferences sp;
    TextView t_nmonet;
    /**
     * Request code for SetImage; its result carries the action the user picked.
     */
    static final int GALLERY_REQUEST = 1;
    ImageView imageavers;
    ImageView imagerevers;
    /**
     * Controls whether fillData adds the dvor column; read from the default preferences,
     * defaulting to true.
     */
    boolean b_dvor = true;
    private Button butFull;
    private Button butFullset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldfullinfo);
        id_monet = getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet",-1);
        mSettings = getSharedPreferences("mysettings",  Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        t_nmonet = findViewById(R.id.textpusto);
        image = findViewById(R.id.history);
        // Stays hidden until onPostExecute finds this coin's id in MyCode.idhistory.
        image.setVisibility(View.GONE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
        butFull = findViewById(R.id.butfull);
        butFullset = findViewById(R.id.butsetfull);
        gridview = findViewById(R.id.GridMonet);
        imageavers = findViewById(R.id.iconavers);
        imagerevers = findViewById(R.id.iconrevers);
        // Loading runs off the UI thread. fillData posts the counter text back itself, and
        // onPostExecute attaches the adapter only after listdata is complete.
        new create_base().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class create_base extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            fillData();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try{
                // A stored own image takes priority over the bundled assets.
                if (!myhttp.equals("")){
                    imagerevers.setVisibility(View.VISIBLE);
                    Glide.with(OldFullMonetActivity.this).load(myhttp).centerInside().into(imagerevers);
                    // INVISIBLE rather than GONE keeps the obverse's layout space while only the
                    // own image is shown.
                    imageavers.setVisibility(View.INVISIBLE);

                }
                else {
                    // Asset names come from the pic_revers and pic_avers columns with ".gif"
                    // appended; a null column hides that view.
                    if (str_revers!=null) {
                        AssetManager assetManager = getAssets();
                        InputStream inputStream = assetManager.open(str_revers + ".gif");
                        // Нужно создать Drawable из inputStream
                        Drawable d = Drawable.createFromStream(inputStream, null);
                        inputStream.close();
                        imagerevers.setVisibility(View.VISIBLE);
                        imagerevers.setImageDrawable(d);
                    } else imagerevers.setVisibility(View.GONE);
                    if (str_avers!=null) {
                        AssetManager assetManager = getAssets();
                        InputStream inputStream = assetManager.open(str_avers + ".gif");
                        // Нужно создать Drawable из inputStream
                        Drawable d = Drawable.createFromStream(inputStream, null);
                        inputStream.close();
                        imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(d);

                    } else imageavers.setVisibility(View.GONE);
                }
                // The history button image appears only for ids listed in MyCode.idhistory.
                if (MyCode.idhistory.indexOf(id_monet)!=-1)
                    image.setVisibility(View.VISIBLE);
            }
            catch (Throwable t) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OldFullMonetActivity.this, getString(R.string.errorimg) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            butFullset.setVisibility(View.VISIBLE);
            // butFull is hidden only when there is neither an external address nor an own image,
            // since onClick needs one of them.
            if(adres.equals("")&&myhttp.equals("")) butFull.setVisibility(View.GONE);
            else butFull.setVisibility(View.VISIBLE);
            mAdapter = new myAdapter(OldFullMonetActivity.this);
            gridview.setAdapter(mAdapter);
    }
}

    @SuppressLint("StaticFieldLeak")
    private class update_base extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            updateData();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try{
                if (!myhttp.equals("")){
                    imagerevers.setVisibility(View.VISIBLE);
                    Glide.with(OldFullMonetActivity.this).load(myhttp).centerInside().into(imagerevers);
                    imageavers.setVisibility(View.INVISIBLE);

                }
                else {
                    if (str_revers!=null) {
                        AssetManager assetManager = getAssets();
                        InputStream inputStream = assetManager.open(str_revers + ".gif");
                        // Нужно создать Drawable из inputStream
                        Drawable d = Drawable.createFromStream(inputStream, null);
                        inputStream.close();
                        imagerevers.setVisibility(View.VISIBLE);
                        imagerevers.setImageDrawable(d);
                    } else imagerevers.setVisibility(View.GONE);
                    if (str_avers!=null) {
                        AssetManager assetManager = getAssets();
                        InputStream inputStream = assetManager.open(str_avers + ".gif");
                        // Нужно создать Drawable из inputStream
                        Drawable d = Drawable.createFromStream(inputStream, null);
                        inputStream.close();
                        imageavers.setVisibility(View.VISIBLE);
                        imageavers.setImageDrawable(d);

                    } else imageavers.setVisibility(View.GONE);
                }
            }
            catch (Throwable t) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OldFullMonetActivity.this, getString(R.string.errorimg) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if(adres.equals("")&&myhttp.equals("")) butFull.setVisibility(View.GONE);
            else butFull.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes the current myhttp into row id_monet inside one transaction. endTransaction in the
     * inner finally commits only if setTransactionSuccessful was reached and otherwise rolls back.
     * It runs on the background thread, so errors are posted to the UI thread, and the outer
     * finally releases the database even when opening fails. An empty myhttp is stored as an empty
     * string, which fillData later reads back as no own image.
     */
    private void updateData() {
        try {
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db",Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            // the image path is passed as a bound argument
            String sql="update monets set myhttp=? WHERE _id=" + id_monet;
            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{myhttp});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OldFullMonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                database.endTransaction();
            }
        }
        catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(OldFullMonetActivity.this, getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            CloseDB();
        }
    }

    /**
     * Same update as updateData but for a given id and link. Its toasts are shown directly instead
     * of through runOnUiThread.
     */
    private void SetHttpMonet(int id,String http) {
        try {
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db",Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            // the link is passed as a bound argument
            String sql="update monets set myhttp=? WHERE _id=" + Integer.toString(id);
            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{http});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                database.endTransaction();
            }
        }
        catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(),
                    Toast.LENGTH_LONG).show();
        }
        finally {
            CloseDB();
        }
    }

    /**
     * Rebuilds listdata by appending a label and then the value for each column that holds a
     * value. tiraz, info and coment are also skipped when empty, and price is skipped when it
     * equals "0". Example: a row with only name and year set yields four entries: name label,
     * name, year label, year. The same pass sets str_revers, str_avers, myhttp and adres for
     * onPostExecute.
     */
    private void fillData() {
        // A fresh list on each call, so running it again does not duplicate rows.
        listdata = new ArrayList<String>();
        Cursor c = null;
        try {
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db",Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            String sql = "select * from monets where _id=" + id_monet + " ORDER BY _id ASC";
            c = database.rawQuery(sql, null);
            while (c.moveToNext()) {
                str_revers=c.getString(c.getColumnIndex("pic_revers"));
                str_avers=c.getString(c.getColumnIndex("pic_avers"));
                String tempString = c.getString(c.getColumnIndex("name"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("year"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.year));
                    listdata.add(tempString);
                }
                if (b_dvor) {
                    tempString = c.getString(c.getColumnIndex("dvor"));
                    if (tempString != null) {
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(tempString);
                    }
                }
                tempString = c.getString(c.getColumnIndex("date_vipusk"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.datevipusk));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("tiraz"));
                if (tempString != null && !tempString.equals("")) {
                    listdata.add(getResources().getString(R.string.tiraz));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("katalog"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.katalognumber));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("splav"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("massa"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("diametr"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("tolshcina"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("gurt"));
                if (tempString != null) {
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("info"));
                if (tempString != null && !tempString.equals("")) {
                    listdata.add(getResources().getString(R.string.inform));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("coment"));
                if (tempString != null && !tempString.equals("")) {
                    listdata.add(getResources().getString(R.string.Comment));
                    // The "(%*)" marker stored in comments becomes a line break for display.
                    listdata.add(tempString.replace("(%*)","\n"));
                }
                tempString = c.getString(c.getColumnIndex("price"));
                // A price of "0" means no base price, so that pair is left out.
                if (!tempString.equals("0")) {
                    listdata.add(getResources().getString(R.string.baseprice));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("myprice"));
                if (!tempString.equals("")) {
                    listdata.add(getResources().getString(R.string.myprice));
                    listdata.add(tempString);
                }
                tempString = c.getString(c.getColumnIndex("myhttp"));
                // A null column is turned into "" so the equals("") checks elsewhere behave.
                if (tempString!=null)
                    myhttp = tempString;
                else
                    myhttp="";
                tempString = c.getString(c.getColumnIndex("http"));
                if (tempString!=null)
                    adres = http + tempString;
                else
                    adres ="";
                // The coin count from the value column feeds the counter text.
                Integer nmonet = c.getInt(c.getColumnIndex("value"));
                if (nmonet == null)
                    nmonet = 0;
                // fillData runs on the background thread, so the view is set on the UI thread.
                String nalichie = getResources().getString(R.string.monetnalichie) + " " + Integer.toString(nmonet);
                runOnUiThread(new Runnable() {
                    public void run() {
                        t_nmonet.setText(nalichie);
                    }
                });
            }
        }
        catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(OldFullMonetActivity.this, getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            // The cursor is closed before CloseDB releases the database it came from.
            if (c != null) c.close();
            CloseDB();
        }
    }

    /**
     * Nulls both fields after closing, so a second call does nothing and the next operation opens
     * a fresh pair.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    public void History_Click(View v) {
        Intent details = new Intent(this, HistoryActivity.class);
        // The coin id is passed as the history id.
        details.putExtra("an.osintsev.allcoinrus.id_history", id_monet);
        startActivity(details);
    }

    public void ClickClose(View v) {
        finish();
    }

    String str_revers="";
    String str_avers="";

    /**
     * Runs the CursorLoader query for the DATA column synchronously and reads the first row. It
     * returns null when the query gives no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String result = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    /**
     * Emptying myhttp and saving stores "" for the row, so the images fall back to the assets.
     */
    public void clean_revers() {
        myhttp="";
        new update_base().execute();
    }

    /**
     * Opens the system document picker for openable images. The result returns to onActivityResult
     * under request code 12013.
     */
    public void folder_revers() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 12013);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==GALLERY_REQUEST&&data!=null) {
            if(resultCode==12000) {
                int action=data.getIntExtra("an.osintsev.allcoinrus.setimage",-1);
                switch (action){
                    case (0) : folder_revers(); break;
                    case (1) : clean_revers(); break;
                }
            }
        }
        if (requestCode==12013&&data!=null) {
            if(resultCode==RESULT_OK) {
                String myhttpNew="";
                try {
                    // If copying fails, the error is shown and the existing user image is kept.
                    myhttpNew = FileUtil.from(this, data.getData()).getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.errorimg) + e.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Assigned only after the copy succeeded, then persisted in the background.
                myhttp=myhttpNew;
                new update_base().execute();
            }
        }
    }

    /**
     * With an own image it opens FullImg on that path; otherwise it opens adres in an external
     * viewer.
     */
    public void onClick(View v) {
        if (myhttp.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adres));
            startActivity(intent);
        }else {
            Intent details = new Intent(this, FullImg.class);
            details.putExtra("an.osintsev.allcoinrus.img", myhttp);
            startActivity(details);
        }
    }

    public void onClickSet(View view) {
        Intent intent = new Intent(this, SetImage.class);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Shows listdata one string per row. Both getItem and getItemId return the position itself.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;


        public Object getItem(int position) {
            return position;
        }


        public long getItemId(int position) {
            return position;
        }

        public String getString(int position) {
            return listdata.get(position);
        }


        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Inflates a row only when no recycled view is passed in.
                convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }
            TextView myTextView = (TextView)convertView.findViewById(R.id.StrText);
            myTextView.setText(listdata.get(position));
            // Odd positions hold values and even positions hold labels, so the colour sets values
            // apart from labels. For example, position 3 gives 3 & 1 = 1, so it gets MainFon.
            if((position & 1) == 1)// Нечетная
                convertView.setBackgroundColor(getResources().getColor(R.color.MainFon));
            else// Четная
                convertView.setBackgroundColor(getResources().getColor(R.color.InfoGray));
            return convertView;
        }
    }
}
