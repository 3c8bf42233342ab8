/*
 * Backs up and restores the user's per-coin data between the monets table and a text file the user
 * picks through the system document picker. Saving runs in two stages: save_base reads every row
 * into my_backup off the main thread and then asks for a target file, and onActivityResult writes
 * my_backup there as delimited lines. Loading runs the other way: onActivityResult parses the
 * chosen file into my_backup, then load_base_new writes it back into the table while a progress
 * bar is shown. my_backup is the buffer shared by every stage, and path, read in onCreate, decides
 * how the database helper is built.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SaveLoadActivity extends AppCompatActivity {

    /**
     * Substring a restore file's name must contain; the suggested save name starts with it, so a
     * file saved here under its default name passes the check.
     */
    final String DIR_SD = "allcoinrus";

    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;

    int myProgress;
    ProgressBar myProgressBar;
    private LottieAnimationView animationSD;

    /**
     * One entry per monets row, in _id order after a save query or in file line order after a
     * load; each read clears and refills it, so only the latest save or load is held.
     */
    private ArrayList<BackupMonet> my_backup = new ArrayList<>();

    /**
     * True while load_base_new runs; onBackPressed ignores Back then, so the activity stays open
     * until the update finishes.
     */
    boolean bLoad = false;
    /**
     * Database location setting from preferences; 0 selects the helper's two-argument constructor,
     * and any other value, including the default -1, selects the MODE_PRIVATE one.
     */
    private int path=-1;

    /**
     * Request codes that tell onActivityResult whether the picker returned a file to write or a
     * file to read.
     */
    static final int SELECT_DATA_CREATE = 12025;
    static final int SELECT_DATA_OPEN = 12026;

    private SharedPreferences mSettings;

    public void ClickClose(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        if(!bLoad) finish();
    }

    // нажатие на кнопку
    public void onClick(View v) {
        // butLoad opens the picker for a restore file, while butSave starts the read-then-save
        // chain.
        switch (v.getId()){
            case R.id.butLoad:
                readNewFileSD();
                break;
            case R.id.butSave:
                writeFileSD();
                break;
        }
    }

    // имя файла по uri
    private String getFileName(Uri uri) {
        String result = null;
        // если uri на контент
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        // Falls back to the last path segment when the scheme is not content or the provider gave
        // no name; for a path ending in /x/y.bup this yields y.bup.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    // результат выбора файла для записи или чтения
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // запись
        if (requestCode == SELECT_DATA_CREATE && resultCode == Activity.RESULT_OK){
            OutputStream output=null;
            if(resultData != null) {
                try {
                    output = getContentResolver().openOutputStream(resultData.getData());
                    String data="", mydelimeter=getString(R.string.delimeter);
                    // Each record is six fields, each followed by the delimiter, then CRLF; with
                    // delimiter D, count 3, quality 2, empty comment and price, variety 0 and
                    // empty list, the line is 3D2DDD0DD followed by CRLF.
                    for(int i=0 ; i<my_backup.size() ; i++){
                        data=data+my_backup.get(i).my_count+mydelimeter;
                        data=data+my_backup.get(i).my_quality+mydelimeter;
                        data=data+my_backup.get(i).my_comment+mydelimeter;
                        data=data+my_backup.get(i).my_price+mydelimeter;
                        data=data+my_backup.get(i).my_raznovid+mydelimeter;
                        data=data+my_backup.get(i).my_list+mydelimeter;
                        data=data+"\r\n";
                    }
                    // The whole text is built in memory and written in one call using the platform
                    // default charset; the preferences below are updated only if this write does
                    // not throw.
                    output.write(data.getBytes());
                    //пишем время бекапа
                    Long tt=System.currentTimeMillis();
                    SharedPreferences.Editor editorMy = mSettings.edit();
                    editorMy.putLong(getString(R.string.APP_PREFERENCES_NOTOFICATION_TIME), tt);
                    editorMy.commit();
                    // сбрасываем признак изменения данных
                    editorMy = mSettings.edit();
                    editorMy.putBoolean(getString(R.string.APP_PREFERENCES_CHANGEDATA), false);
                    editorMy.commit();

                    Toast.makeText(this,R.string.msg_save2, Toast.LENGTH_LONG).show();

                } catch (IOException ex) {
                    Toast.makeText(this, R.string.errorsavestorage, Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        if(output!=null) output.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        // чтение
        if (requestCode == SELECT_DATA_OPEN && resultCode == Activity.RESULT_OK) {
            if(resultData != null) {
                // проверка корректности загружаемого файла
                if (getFileName(resultData.getData()).contains(DIR_SD)) {
                    InputStream input = null;
                    try {
                        input = getContentResolver().openInputStream(resultData.getData());
                        int len=-1;
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        // Copies the stream in 1024-byte chunks until read returns -1, so the
                        // whole file is in memory before parsing starts.
                        while ((len = input.read(buf) ) != -1) {
                            buffer.write(buf, 0, len);
                        }

                        // The old contents are dropped only after the file has been read fully, so
                        // a read error keeps the previous list.
                        my_backup.clear();
                        // Splitting on CRLF drops the trailing empty string after the last line,
                        // so the final line break adds no record; the split on the delimiter
                        // treats the resource text as a regular expression.
                        String[] tEntris = buffer.toString().split("\r\n");
                        for (int i = 0; i < tEntris.length; i++) {
                            String[] sEntris = tEntris[i].split(getString(R.string.delimeter));
                            BackupMonet tmp = new BackupMonet();
                            for (int j = 0; j < sEntris.length; j++) {
                                if (j == 0) try {
                                    tmp.my_count = Integer.parseInt(sEntris[j]);
                                } catch (Throwable e) { // не число
                                    tmp.my_count = 0;
                                }
                                if (j == 1) try {
                                    tmp.my_quality = Integer.parseInt(sEntris[j]);
                                } catch (Throwable e) { // не число
                                    tmp.my_quality = 0;
                                }
                                if (j == 2) try {
                                    tmp.my_comment = sEntris[j];
                                } catch (Throwable e) {
                                    tmp.my_comment = "";
                                }
                                if (j == 3) try {
                                    tmp.my_price = sEntris[j];
                                } catch (Throwable e) {
                                    tmp.my_price = "";
                                }
                                if (j == 4) try {
                                    tmp.my_raznovid = Integer.parseInt(sEntris[j]);
                                } catch (Throwable e) { // не число
                                    tmp.my_raznovid = 0;
                                }
                                if (j == 5) try {
                                    tmp.my_list = sEntris[j];
                                } catch (Throwable e) {
                                    tmp.my_list = "";
                                }
                            }
                            my_backup.add(tmp);
                        }

                        // The table update starts only after the whole file has been parsed; it
                        // runs on a background thread and reads my_backup as filled here.
                        new load_base_new().execute();
                    } catch (IOException ex) {
                        Toast.makeText(this, getString(R.string.errorfiledatainitialization) + ex.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        try {
                            if(input!=null) input.close();
                        } catch (IOException ex) {
                        }
                    }
                } else { // не верно выбран файл для восстановления данных
                    MyCode.alert(getString(R.string.loaderrtype),this);
                }
            }
        }
    }

    // запись загруженных данных в базу
    private class load_base_new extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Builds a new helper and connection for this run; both are closed in the finally
            // block below.
            try {
                if (path == 0)
                    dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, "allcoins.db");
                else
                    dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, "allcoins.db", Context.MODE_PRIVATE);
                database = dbOpenHelper.openDataBase();

                if (database != null) {
                    try {
                        // All updates share one transaction; if any statement throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls every row
                        // back.
                        database.beginTransaction();
                        int k = 0;
                        // Entry j updates the row whose _id equals j, so a line's position in the
                        // file decides which row it lands on; rows with no matching line stay as
                        // they are, and lines with no matching _id change nothing.
                        for (int j = 0; j < my_backup.size(); j++) {
                            String SQL = "update monets set value=?, quality=?, raznovid=?" +
                                    ", coment=?, revers=?, myprice=?" +
                                    " WHERE _id=?";
                            database.execSQL(SQL, new Object[]{
                                    Integer.toString(my_backup.get(j).my_count),
                                    Integer.toString(my_backup.get(j).my_quality),
                                    Integer.toString(my_backup.get(j).my_raznovid),
                                    my_backup.get(j).my_comment,
                                    my_backup.get(j).my_list,
                                    my_backup.get(j).my_price,
                                    j});
                            // k counts finished rows and feeds the progress bar, whose maximum is
                            // my_backup.size(), so the bar is full after the last row.
                            k = k + 1;
                            publishProgress(k);
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();

                        if (database != null) {
                            database.close();
                        }
                        if (dbOpenHelper != null) {
                            dbOpenHelper.close();
                        }

                    }
                }


            } catch (Throwable e) {
                // Toasts must be shown on the UI thread, hence runOnUiThread from this background
                // method; returning here skips the success toast.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SaveLoadActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SaveLoadActivity.this, R.string.msg_load, Toast.LENGTH_LONG).show();
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work and sets bLoad so Back is ignored
            // until onPostExecute clears it.
            bLoad = true;
            myProgressBar.setVisibility(View.VISIBLE);
            animationSD.setVisibility(View.VISIBLE);
            myProgress = 0;
            myProgressBar.setMax(my_backup.size());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            myProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void v) {
            bLoad = false;
            myProgressBar.setVisibility(View.GONE);
            animationSD.setVisibility(View.GONE);
        }
    }

    // запись базы
    private class save_base extends AsyncTask<Void, Void, Void> {

        ProgressDialog WaitingDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Fills my_backup from the database off the UI thread; any failure leaves the list
            // empty.
            copydataout();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Modal, indeterminate dialog that blocks the screen while the database is read;
            // onPostExecute dismisses it.
            WaitingDialog = ProgressDialog.show(SaveLoadActivity.this,
                    getResources().getString(R.string.savehead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void v) {
            if (WaitingDialog!= null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
            }
            // a failed read leaves nothing to save
            if (my_backup.isEmpty()) return;
            // предлагаем записать данные в новый файл
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Text MIME type plus a suggested name; the picker lets the user confirm or change the
            // name before control returns to onActivityResult.
            intent.setType("text/plain");

            Calendar rightNow = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added and January gives 1; the title takes
            // the form allcoinrus_day_month_year.bup.
            String month = Integer.toString(rightNow.get(Calendar.MONTH)+1);

            intent.putExtra(Intent.EXTRA_TITLE, "allcoinrus_"+rightNow.get(Calendar.DATE)+"_"+month+"_"+rightNow.get(Calendar.YEAR)+".bup");

            startActivityForResult(intent, SELECT_DATA_CREATE);
        }
    }

    // сохранение резервной копии
    void writeFileSD() {
        new save_base().execute();
    }

    // выбор файла резервной копии для восстановления
    void readNewFileSD() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        startActivityForResult(intent, SELECT_DATA_OPEN);
    }

    // сохранить все данные в архив
    void copydataout() {
        Cursor cursor;
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, "allcoins.db");
            else
                dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, "allcoins.db", Context.MODE_PRIVATE);
            database = dbOpenHelper.openDataBase();
            if (database!=null) {
                my_backup.clear();
                // Each column is looked up by name, so their order here does not matter; ordering
                // by _id keeps entries in the sequence the restore uses as row keys.
                String SQL = "SELECT value,quality,coment,myprice,raznovid,revers from monets ORDER BY _id ASC";
                cursor = database.rawQuery(SQL, null);
                while (cursor.moveToNext()) {
                    BackupMonet tmp = new BackupMonet();
                    tmp.my_count = cursor.getInt(cursor.getColumnIndex("value"));
                    tmp.my_quality = cursor.getInt(cursor.getColumnIndex("quality"));
                    String coment = cursor.getString(cursor.getColumnIndex("coment"));
                    // A null comment or reverse value becomes an empty string so the file never
                    // holds the text null for them; myprice is copied as it comes.
                    if (coment != null) tmp.my_comment = coment;
                    else tmp.my_comment = "";
                    tmp.my_price = cursor.getString(cursor.getColumnIndex("myprice"));
                    tmp.my_raznovid = cursor.getInt(cursor.getColumnIndex("raznovid"));
                    coment = cursor.getString(cursor.getColumnIndex("revers"));
                    if (coment != null) tmp.my_list = coment;
                    else tmp.my_list = "";
                    my_backup.add(tmp);
                }
                cursor.close();
                if (database != null) {
                    database.close();
                }
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                }
            }
        } catch (Throwable e) {
            // Clearing on any failure makes save_base's onPostExecute skip the file picker.
            my_backup.clear();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SaveLoadActivity.this, getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saveload);
        animationSD = findViewById(R.id.animationSD);
        setTitle(getResources().getString(R.string.backup));
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // Reads the database location once; both tasks use this value each time they build a
        // helper.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        myProgressBar = (ProgressBar) findViewById(R.id.progressLoad);
        // The progress bar and animation stay hidden until a restore starts.
        myProgressBar.setVisibility(View.GONE);
        animationSD.setVisibility(View.GONE);
        bLoad = false;

    }

}
