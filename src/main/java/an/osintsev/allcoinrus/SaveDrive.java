/*
 * Backs up and restores the monets table of the local allcoins.db database through Google Drive.
 * onCreate disables both buttons and starts Google sign-in; a successful sign-in builds the Drive
 * client and enables them. Saving reads every row into my_backup on a background task, then joins
 * each row's fields with a delimiter and uploads one dated .bup file. Loading lets the user pick a
 * file, parses each line back into my_backup and writes the values back by position in one
 * transaction while a progress bar runs. The stored base-path preference decides which
 * ExternalDbOpenHelper constructor opens the database.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;

public class SaveDrive extends AppCompatActivity {
    final String NEW_FILENAME = "allcoinrus";
    final String NEW_FILENAMETYPE = ".bup";
    /**
     * This type is passed both to createsaveFile and to createFilePickerIntent, so saved and
     * picked files share one type.
     */
    final String NEW_TYPE = "allcoins/bup";
    private SharedPreferences mSettings;
    /**
     * Shared by the save and load paths: copydataout or the file parser fills it, and the upload
     * step or load_drive_new reads it. Each entry's list position stands for its row.
     */
    private ArrayList<BackupMonet> my_backup = new ArrayList<>();
    /**
     * Base-path preference, -1 when unset; 0 selects the two-argument ExternalDbOpenHelper
     * constructor, and any other value selects the one with MODE_PRIVATE.
     */
    private int path = -1;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Stays null until sign-in succeeds; while it is null, opening the picker and uploading do
     * nothing.
     */
    private DriveServiceHelper mDriveServiceHelper;

    private Button Load;
    private Button Save;
    private LottieAnimationView animationCloud;

    /**
     * Called from onActivityResult with the sign-in data. On success it enables both buttons and
     * builds a Drive client limited to the drive.file scope. On failure it shows the exception
     * text in an alert.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Load.setEnabled(true);
                    Save.setEnabled(true);

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    com.google.api.services.drive.Drive googleDriveService =
                            new com.google.api.services.drive.Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new com.google.api.client.json.gson.GsonFactory(),
                                    credential)
                                    .setApplicationName(getResources().getString(R.string.app_name))
                                    .setRootUrl(getResources().getString(R.string.drive_root_url))
                                    .build();

                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(exception -> MyCode.alert(exception.toString(), this));
    }

    /**
     * Reads the picked file's text through DriveServiceHelper and turns each line into one
     * BackupMonet. It then starts load_drive_new to write the entries to the database.
     */
    private void openFileFromFilePickerNew(Uri uri) {
        if (mDriveServiceHelper != null) {
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        // Clearing first keeps entries from an earlier save or load out of the
                        // update.
                        my_backup.clear();
                        String name = nameAndContent.first;
                        String content = nameAndContent.second;

                        Scanner scanner = new Scanner(content);
                        String del = getString(R.string.delimeter);
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            // Fields come in the order save_drive writes them: count, quality,
                            // comment, price, raznovid, list. Example: if the delimiter were ";",
                            // the line "3;2;note;10;1;ab;" gives six items, because split drops
                            // trailing empty strings. Fields missing from a short line are left
                            // unset on the new object.
                            String[] lineItems = line.split(del);

                            BackupMonet mi = new BackupMonet();
                            for (int i = 0; i < lineItems.length; i++) {
                                if (i == 0) {
                                    int val;
                                    try {
                                        // Non-numeric text, including an empty field, becomes 0
                                        // instead of aborting the whole load.
                                        val = Integer.parseInt(lineItems[i]);
                                    } catch (Throwable th) {
                                        val = 0;
                                    }
                                    mi.my_count=val;
                                }

                                if (i == 1) {
                                    int val;
                                    try {
                                        val = Integer.parseInt(lineItems[i]);
                                    } catch (Throwable th) {
                                        val = 0;
                                    }
                                    mi.my_quality=val;
                                }

                                if (i == 2) {
                                    String val;
                                    try {
                                        val = lineItems[i];
                                    } catch (Throwable th) {
                                        val = "";
                                    }
                                    mi.my_comment=val;
                                }

                                if (i == 3) {
                                    String val;
                                    try {
                                        val = lineItems[i];
                                    } catch (Throwable th) {
                                        val = "";
                                    }
                                    mi.my_price=val;
                                }

                                if (i == 4) {
                                    int val;
                                    try {
                                        val = Integer.parseInt(lineItems[i]);
                                    } catch (Throwable th) {
                                        val = 0;
                                    }
                                    mi.my_raznovid=val;
                                }

                                if (i == 5) {
                                    String val;
                                    try {
                                        val = lineItems[i];
                                    } catch (Throwable th) {
                                        val = "";
                                    }
                                    mi.my_list=val;
                                }
                            }
                            // Every line adds one entry, even a blank one, whose split yields a
                            // single empty item parsed as count 0. This keeps list position equal
                            // to line number.
                            my_backup.add(mi);
                        }

                        // The database write starts only after the whole file is parsed.
                        new load_drive_new().execute();
                    })
                    .addOnFailureListener(exception -> MyCode.alert(exception.toString(), this));
        }
    }

    private void openFilePickerNew() {
        if (mDriveServiceHelper != null) {
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent(NEW_TYPE);
            startActivityForResult(pickerIntent, 11032);
        }
    }

    /**
     * Writes my_backup into monets off the UI thread, with one UPDATE per entry inside a single
     * transaction. It reports the number of entries done so that the progress bar can follow.
     */
    private class load_drive_new extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (path == 0) {
                    dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, "allcoins.db");
                } else {
                    dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, "allcoins.db", Context.MODE_PRIVATE);
                }
                database = dbOpenHelper.openDataBase();
                if (database != null) {
                    try {
                        database.beginTransaction();
                        // Entry i updates the row whose _id equals i, so the file's first line
                        // goes to _id 0. Rows with no matching entry, and entries with no matching
                        // row, change nothing.
                        for(int i=0;i<my_backup.size();i++){
                            String s = "update monets set value=?, quality=?, raznovid=?, coment=?, revers=?, myprice=? WHERE _id=?";
                            // Values are bound in placeholder order: count, quality, raznovid,
                            // comment, list into revers, price into myprice, then the index as
                            // _id.
                            database.execSQL(s, new Object[]{my_backup.get(i).my_count, my_backup.get(i).my_quality,
                                    my_backup.get(i).my_raznovid, my_backup.get(i).my_comment,
                                    my_backup.get(i).my_list, my_backup.get(i).my_price, i});
                            publishProgress(i+1);
                        }
                        // Without this mark, endTransaction rolls back, so an exception in any
                        // update discards all of them.
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                        // The database is closed here whether the updates succeeded or failed.
                        CloseDB();
                    }
                }
            } catch (final Throwable th){
                // Any failure, including opening the database, shows the error toast and returns
                // before the success toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(SaveDrive.this, getString(R.string.errordb) + th.toString(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                return null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(SaveDrive.this, R.string.msg_load, Toast.LENGTH_LONG);
                    toast.show();
                }
            });

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the number of entries written so far, against the maximum set in
            // onPreExecute.
            myProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            animationCloud.setVisibility(View.VISIBLE);
            myProgress = 0;
            // Example: 500 parsed lines give a maximum of 500, and the bar fills as
            // publishProgress reports 1 through 500.
            myProgressBar.setMax(my_backup.size());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            myProgressBar.setVisibility(View.GONE);
            animationCloud.setVisibility(View.GONE);
        }
    }

    /**
     * Closes and nulls both the database and its helper. A second call, such as the one in
     * copydataout's finally after an error, therefore does nothing.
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

    ProgressBar myProgressBar;
    int myProgress = 0;

    /**
     * Runs on save_drive's background thread. It replaces my_backup with the value, quality,
     * coment, myprice, raznovid and revers columns of every monets row.
     */
    void copydataout(){
        try {
            if (path == 0) {
                dbOpenHelper =  new ExternalDbOpenHelper(this, "allcoins.db");
            } else {
                dbOpenHelper =  new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
            }
            database =  dbOpenHelper.openDataBase();
            if (database != null){
                my_backup.clear();
                // Rows come out in ascending _id order, and load_drive_new later writes entry i
                // back to the row with _id i.
                String query = "SELECT " + "value" + "," + "quality" + "," + "coment"+ "," + "myprice"+ "," + "raznovid"    + "," + "revers" +	" from " + "monets" + " ORDER BY _id ASC";

                Cursor cursor = database.rawQuery(query,null);

                while (cursor.moveToNext()) {
                    BackupMonet mi = new BackupMonet();
                    int index = cursor.getColumnIndex("value");
                    mi.my_count=cursor.getInt(index);

                    index = cursor.getColumnIndex("quality");
                    mi.my_quality=cursor.getInt(index);

                    index = cursor.getColumnIndex("coment");
                    String coment = cursor.getString(index);
                    // Null text becomes an empty string, so the uploaded line does not contain the
                    // word null from string concatenation.
                    if (coment==null){
                        coment = "";
                    }
                    mi.my_comment=coment;

                    index = cursor.getColumnIndex("myprice");
                    mi.my_price=cursor.getString(index);

                    index = cursor.getColumnIndex("raznovid");
                    mi.my_raznovid=cursor.getInt(index);

                    index = cursor.getColumnIndex("revers");
                    String rev = cursor.getString(index);
                    if (rev==null){
                        rev = "";
                    }
                    mi.my_list=rev;
                    my_backup.add(mi);
                }
                cursor.close();
            }
        } catch (final Throwable th){
            // A failed read uploads nothing rather than a partial list.
            my_backup.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(SaveDrive.this, getString(R.string.errordb) + th.toString(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        } finally {
            // Runs after both success and failure, so each save closes what it opened.
            CloseDB();
        }
    }

    /**
     * Shows a waiting dialog, reads the table in the background, then builds and uploads the
     * backup text in onPostExecute on the UI thread.
     */
    private class save_drive extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            copydataout();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mDriveServiceHelper != null) {
                StringBuilder s = new StringBuilder();
                String del = getString(R.string.delimeter);
                // An empty list, from an empty table or a failed read, uploads nothing and shows
                // the Drive error toast.
                if (my_backup.size()>0){
                    for (int i = 0; i < my_backup.size(); i++) {
                        // Each entry becomes six fields, each followed by the delimiter, then
                        // CRLF. The parser splits on the same delimiter, so comment or list text
                        // containing it would move the later fields.
                        String line = Integer.toString(my_backup.get(i).my_count) + del;
                        line = line + Integer.toString(my_backup.get(i).my_quality) + del;
                        line = line + my_backup.get(i).my_comment + del;
                        line = line + my_backup.get(i).my_price + del;
                        line = line + Integer.toString(my_backup.get(i).my_raznovid) + del;
                        line = line + my_backup.get(i).my_list + del;
                        line = line + "\r\n";
                        s.append(line);
                    }

                    Calendar c1 = Calendar.getInstance();
                    String curday = Integer.toString(c1.get(Calendar.DAY_OF_MONTH));
                    String curmonth = Integer.toString(c1.get(Calendar.MONTH) + 1);
                    // Example: on day 7 of the second month the name is "allcoinrus_7_2_" followed
                    // by the year, with .bup appended when the file is created; day and month are
                    // not zero-padded.
                    String filename = NEW_FILENAME + '_' + curday + "_" + curmonth + "_" + c1.get(Calendar.YEAR);

                    mDriveServiceHelper.createsaveFile(filename + NEW_FILENAMETYPE, s.toString(), NEW_TYPE)
                            .addOnSuccessListener(result -> {
                                MyCode.alert(getResources().getString(R.string.msg_save2), SaveDrive.this);
                                // These writes run only when the upload succeeds.
                                long timel = System.currentTimeMillis();
                                SharedPreferences.Editor editor;
                                editor = mSettings.edit();
                                // Records the upload time under the time key and writes false
                                // under the change-data key, each with its own commit.
                                editor.putLong(getString(R.string.APP_PREFERENCES_NOTOFICATION_TIME), timel);
                                editor.commit();

                                editor = mSettings.edit();
                                editor.putBoolean(getString(R.string.APP_PREFERENCES_CHANGEDATA), false);
                                editor.commit();
                            })
                            .addOnFailureListener(exception -> Toast.makeText(SaveDrive.this, getResources().getString(R.string.msg_errordrive), Toast.LENGTH_LONG).show());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(SaveDrive.this, R.string.msg_errordrive, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
            }
            // The dialog closes as soon as the upload is started, whether or not Drive is
            // connected; the upload result arrives later through its listeners.
            if (WaitingDialog!=null){
                if (WaitingDialog.isShowing()) {
                    WaitingDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show
                    (SaveDrive.this,
                            getResources().getString(R.string.savehead),
                            getResources().getString(R.string.createbody),
                            true);
        }
    }

    /**
     * Requests the email and the drive.file scope. That scope limits Drive access to files that
     * this app creates or that the user opens with it.
     */
    private void requestSignIn() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), 15001);
    }

    public void ClickClose(View v) {finish();}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles the two request codes this class starts: 15001 from requestSignIn and 11032 from
        // openFilePickerNew. A cancelled or empty result is ignored, so a cancelled sign-in leaves
        // both buttons disabled.
        switch (requestCode) {
            case 15001:
                if ((resultCode == RESULT_OK)&&(resultData!=null)) {
                    handleSignInResult(resultData);
                }
                break;
            case 11032:
                if ((resultCode == RESULT_OK)&&(resultData!=null)) {
                    Uri uri = resultData.getData();
                    if (uri!=null) {
                        openFileFromFilePickerNew(uri);
                    }
                }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Asks for confirmation before opening the picker, because loading overwrites the stored
     * values of matching rows.
     */
    public void onClickNewLoad(View v) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(getResources().getString(R.string.backup))
                .setMessage(getResources().getString(R.string.tLoadDrop))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openFilePickerNew();
                    }

                })
                .create();
        dialog.show();
    }

    public void onClickSave(View v) {
        new save_drive().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedrop);

        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        String APP_PREFERENCES_BASE_PATH = getResources().getString(R.string.APP_PREFERENCES_BASE_PATH);
        // -1 is the default when the preference was never stored.
        path = mSettings.getInt(APP_PREFERENCES_BASE_PATH, -1);

setTitle("Google Drive");
        animationCloud = (LottieAnimationView) findViewById(R.id.animationCloud);
        myProgressBar = (ProgressBar) findViewById(R.id.progressSave);
        myProgressBar.setVisibility(View.GONE);
        animationCloud.setVisibility(View.GONE);
        Save = (Button) findViewById(R.id.butSaveDrop);
        Load = (Button) findViewById(R.id.butLoadDrop);
        // Both buttons stay disabled until handleSignInResult succeeds.
        Load.setEnabled(false);
        Save.setEnabled(false);

        // Sign-in starts on every creation of the activity, including a recreation.
        requestSignIn();
    }
}
