/*
 * Backs up the coin collection to Drive and restores it, against the Drive stub named in the class
 * comment. The test first sets coin 7 in the local base and marks an account as signed in through
 * a system property. SaveDrive then signs in, uploads the backup, and the test reads the upload
 * back through the stub's REST API. The test then wipes the coin and feeds that same content back
 * through a fake document picker, so the restore must rebuild the coin from the file alone. The
 * @After method clears the account property so later tests start signed out.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Needs the Drive replacement (stubs/drive/server.js) at R.string.drive_root_url. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDriveTest {

    /** The device's document picker showing one Drive file (its name; the content comes as a stream). */
    public static class DriveDocuments extends ContentProvider {
        /**
         * Display name that query returns; it is static because Robolectric creates the provider
         * itself, so the test sets it before setupContentProvider.
         */
        static String name;
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a one-row cursor with only DISPLAY_NAME, whatever the URI or selection, which is
         * all the restore reads to get the picked file's name.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{name});
            return c;
        }
        /**
         * Same MIME type the load picker asks for (checked later on picker.intent), so the picked
         * document matches the filter.
         */
        @Override public String getType(Uri uri) { return "allcoins/bup"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void signOut() {
        // Clears the signed-in account even when an assertion fails, so tests that need no account
        // do not inherit one.
        System.clearProperty("allcoinrus.google.account");
    }

    @Test
    public void savesTheCollectionToDriveAndLoadsTheBackupBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = TestSupport.base(app);
        // Gives coin 7 distinct values in every backed-up column, so the exported line can be
        // checked field by field.
        db.execSQL("update monets set value=4, quality=5, coment='drive', myprice='12', raznovid=0, revers='' where _id=7");
        db.close();
        System.setProperty("allcoinrus.google.account", "collector@allcoinrus.local");

        SaveDrive drive = Robolectric.buildActivity(SaveDrive.class).setup().get();
        // SaveDrive's first result request is the Google sign-in; it must carry request code
        // 15001, and returning RESULT_OK with the same intent completes the sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(drive).getNextStartedActivityForResult();
        assertEquals(15001, signIn.requestCode);
        shadowOf(drive).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // The save button only becomes enabled after sign-in finishes off the test thread, so the
        // test polls instead of clicking at once.
        TestSupport.waitFor(() -> drive.findViewById(R.id.butSaveDrop).isEnabled());

        drive.findViewById(R.id.butSaveDrop).performClick();
        // The save is finished only when the msg_save2 dialog appears, so the test waits for that
        // text and not just for any dialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.msg_save2).equals(((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString()));
        JSONArray files = new JSONObject(TestSupport.drive(app, "drive/v3/files")).getJSONArray("files");
        // Takes the last file the stub lists as the backup just uploaded.
        JSONObject saved = files.getJSONObject(files.length() - 1);
        assertTrue(saved.getString("name").startsWith("allcoinrus_"));
        String content = TestSupport.drive(app, "drive/v3/files/" + saved.getString("id") + "?alt=media");
        // Splitting on CRLF and taking index 7 selects coin 7's line; each field is followed by
        // "#;#": 4, 5, drive, 12, 0, then the empty revers, which is why the line ends "#;##;#".
        assertEquals("4#;#5#;#drive#;#12#;#0#;##;#", content.split("\r\n")[7]);

        db = TestSupport.base(app);
        // Resets the coin so that a later read of 4/drive/12 can only come from the restore.
        db.execSQL("update monets set value=0, quality=0, coment='', myprice='' where _id=7");
        db.close();
        drive.findViewById(R.id.butLoadDrop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array holds the captured intent because the lambda passed to waitFor can
        // only read effectively final locals.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor(() -> (asked[0] = shadowOf(drive).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult picker = asked[0];
        assertEquals("allcoins/bup", picker.intent.getType());
        // The chosen document is a content URI under the drive.documents authority, named after
        // the Drive file id, standing in for what the system picker would return.
        Uri picked = Uri.parse("content://drive.documents/" + saved.getString("id"));
        DriveDocuments.name = saved.getString("name");
        // Registers DriveDocuments under the same authority as the picked URI, so the restore's
        // name lookup reaches it.
        Robolectric.setupContentProvider(DriveDocuments.class, "drive.documents");
        // The content resolver hands out the saved backup bytes for the picked URI, so the restore
        // reads exactly what was uploaded.
        shadowOf(app.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        // The msg_load toast marks the end of the restore, which runs asynchronously; the base is
        // read only after it.
        TestSupport.waitFor(() -> app.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
        db = TestSupport.base(app);
        Cursor c = db.rawQuery("select value, coment, myprice from monets where _id=7", null);
        c.moveToFirst();
        assertEquals("4 drive 12", c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        db.close();
    }
}
