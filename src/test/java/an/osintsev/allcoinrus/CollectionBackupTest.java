/*
 * Tests the collection backup: the reminder that MainActivity opens, the choice screen, saving to
 * a picked document and loading it back. Coin 5's collection fields in the monets table are set,
 * written through SaveLoadActivity into a stream registered for a content URI, cleared, and then
 * restored from the same bytes. coin5 reads those fields back as one string for comparison. remind
 * stores the reminder style, the changed-data flag and the last backup time before each
 * MainActivity is built. Document pickers never run: the tests answer the pickers' intents with
 * receiveResult.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollectionBackupTest {

    /**
     * Returns coin 5's value|quality|coment|myprice|raznovid|revers, e.g. "3|4|с ярмарки|77|1|L"
     * after a load, and closes its cursor and database.
     */
    private static String coin5(Context app) {
        SQLiteDatabase db = TestSupport.base(app);
        Cursor c = db.rawQuery("select value,quality,coment,myprice,raznovid,revers from monets where _id=5", null);
        c.moveToFirst();
        String s = c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getInt(4) + "|" + c.getString(5);
        c.close();
        db.close();
        return s;
    }

    // The reminder setting (R.array.notification_style index), the changed-data flag and the last backup's age.
    private static void remind(Context app, String setting, boolean changed, int daysAgo) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.APP_PREFERENCES_AUTOSAVE), setting).commit();
        // The stored time is now minus daysAgo days. For example, 8 days gives now − 691 200 000
        // ms.
        app.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putBoolean(app.getString(R.string.APP_PREFERENCES_CHANGEDATA), changed)
                .putLong(app.getString(R.string.APP_PREFERENCES_NOTOFICATION_TIME), System.currentTimeMillis() - daysAgo * 86400000L).commit();
    }

    @Test
    public void remindsOfTheBackupOnlyWhenItIsDue() {
        Context app = RuntimeEnvironment.getApplication();
        // None of these cases may start an activity: style 0 with a change 40 days back, style 1
        // with no change, and style 2 with a change 8 days back.
        String[][] cases = {{"0", "true", "40"}, {"1", "false", "40"}, {"2", "true", "8"}};
        for (String[] c : cases) {
            remind(app, c[0], Boolean.parseBoolean(c[1]), Integer.parseInt(c[2]));
            // The case's three fields joined form the failure message, which names the case that
            // failed.
            assertEquals(c[0] + c[1] + c[2], null, shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
        }
        // Style 2 with a change 31 days back must start ViewSaveLoadActivity.
        remind(app, "2", true, 31);
        assertEquals(ViewSaveLoadActivity.class.getName(), shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheCollectionToABackupFileAndLoadsItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = TestSupport.base(app);
        db.execSQL("update monets set value=3, quality=4, coment='с ярмарки', myprice='77', raznovid=1, revers='L' where _id=5");
        db.close();

        // changed data and the last backup 8 days back: opening the app offers the backup choice
        remind(app, "1", true, 8);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewSaveLoadActivity choose = Robolectric.buildActivity(ViewSaveLoadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The choice buttons are the children of the content view's first child, in order: local
        // save, SaveDrive, and one that closes the screen.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(SaveLoadActivity.class.getName(), started.getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals(SaveDrive.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(2).performClick();
        assertTrue(choose.isFinishing());

        SaveLoadActivity save = Robolectric.buildActivity(SaveLoadActivity.class, started).setup().get();
        save.findViewById(R.id.butSave).performClick();
        ShadowActivity.IntentForResult[] create = new ShadowActivity.IntentForResult[1];
        // (an earlier test's background task may still start its own activity here: those are passed over)
        TestSupport.waitFor(() -> (create[0] = shadowOf(save).getNextStartedActivityForResult()) != null
                && Intent.ACTION_CREATE_DOCUMENT.equals(create[0].intent.getAction()));
        assertEquals(create[0].intent.toString(), Intent.ACTION_CREATE_DOCUMENT, create[0].intent.getAction());
        // The suggested file name must start with allcoinrus_.
        assertTrue(create[0].intent.getStringExtra(Intent.EXTRA_TITLE).startsWith("allcoinrus_"));
        // the picked document
        Uri file = Uri.parse("content://documents/allcoinrus_backup.bup");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the app writes to this URI is collected in written.
        shadowOf(app.getContentResolver()).registerOutputStream(file, written);
        shadowOf(save).receiveResult(create[0].intent, Activity.RESULT_OK, new Intent().setData(file));
        // The backup is text with CRLF line ends. Line index 5 holds coin 5's fields joined by
        // "#;#" with a trailing separator.
        String[] lines = written.toString("UTF-8").split("\r\n");
        assertEquals("3#;#4#;#с ярмарки#;#77#;#1#;#L#;#", lines[5]);
        assertEquals(app.getString(R.string.msg_save2), ShadowToast.getTextOfLatestToast());
        // the backup clears the changed-data flag that the reminder reads
        assertEquals(false, app.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean(app.getString(R.string.APP_PREFERENCES_CHANGEDATA), true));

        db = TestSupport.base(app);
        // The fields are cleared so that the final check can only pass if the load restored them.
        db.execSQL("update monets set value=0, quality=0, coment='', myprice='', raznovid=0, revers='' where _id=5");
        db.close();
        // a file that is no backup of this app is refused
        save.findViewById(R.id.butLoad).performClick();
        ShadowActivity.IntentForResult wrong = shadowOf(save).getNextStartedActivityForResult();
        // A document other than the saved backup is picked, and the app is expected to refuse it
        // with the loaderrtype message in a dialog.
        shadowOf(save).receiveResult(wrong.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/notes.txt")));
        assertEquals(app.getString(R.string.loaderrtype), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
        save.findViewById(R.id.butLoad).performClick();
        ShadowActivity.IntentForResult open = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        // The saved bytes are served back for the backup URI.
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(written.toByteArray()));
        shadowOf(save).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(file));
        // Loading runs in the background, and the msg_load toast marks its end.
        TestSupport.waitFor(() -> app.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3|4|с ярмарки|77|1|L", coin5(app));
    }

    @Test
    public void tellsOfABackupFileThatCannotBeWritten() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        remind(app, "1", true, 8);
        ViewSaveLoadActivity choose = Robolectric.buildActivity(ViewSaveLoadActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        SaveLoadActivity save = Robolectric.buildActivity(SaveLoadActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        save.findViewById(R.id.butSave).performClick();
        ShadowActivity.IntentForResult[] create = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor(() -> (create[0] = shadowOf(save).getNextStartedActivityForResult()) != null
                && Intent.ACTION_CREATE_DOCUMENT.equals(create[0].intent.getAction()));
        // the picked document's storage is full
        Uri file = Uri.parse("content://documents/allcoinrus_full.bup");
        // Every write throws, so saving to this document must fail.
        shadowOf(app.getContentResolver()).registerOutputStream(file, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        shadowOf(save).receiveResult(create[0].intent, Activity.RESULT_OK, new Intent().setData(file));
        // The write failure is expected to be reported with the errorsavestorage toast.
        assertEquals(app.getString(R.string.errorsavestorage), ShadowToast.getTextOfLatestToast());
        // no backup: the reminder still counts the collection as changed
        assertEquals(true, app.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean(app.getString(R.string.APP_PREFERENCES_CHANGEDATA), false));
    }
}
