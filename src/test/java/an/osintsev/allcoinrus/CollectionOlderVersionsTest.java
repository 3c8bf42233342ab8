/*
 * Drives the older screens directly by intent: the collection totals, the file-name dialog and the
 * Dropbox backup screen SaveDrop. The Dropbox tests point the app at a temporary folder through
 * system properties, and the @After method clears them again. The shared confirm helper presses a
 * dialog's positive button and then runs the main looper, so that work posted by that press has
 * happened before the test checks the results. Dropbox failures are provoked by putting a folder
 * where the backup file belongs.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The older screens that stay in the build, started by intent only. */
@RunWith(RobolectricTestRunner.class)
public class CollectionOlderVersionsTest {

    @After
    public void unlink() {
        // Removes the Dropbox properties even after a failure, so other tests see no linked
        // account.
        System.clearProperty("allcoinrus.dropbox.linked");
        System.clearProperty("allcoinrus.dropbox.dir");
    }

    @Test
    public void myCollectionActivityShowsTheTotals() {
        SQLiteDatabase db = TestSupport.base(RuntimeEnvironment.getApplication());
        // Two copies of coin 0 at quality 0 give the totals checked below: "2(1)" and 600.0, the
        // catalogue price 300 times 2.
        db.execSQL("update monets set value=2, quality=0 where _id=0");
        db.close();
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        assertEquals("Монет в коллекции: 2(1)", ((TextView) a.findViewById(R.id.textAllMonetColection)).getText().toString());
        assertEquals("Общая стоимость: 600.0 руб.", ((TextView) a.findViewById(R.id.textAllPrice)).getText().toString());
    }

    @Test
    public void saveActivityReturnsTheFileName() {
        // The table name passed in becomes the start of the suggested file name.
        Intent in = new Intent().putExtra("an.osintsev.allcoinrus.Table.name", "Таблица");
        SaveActivity a = Robolectric.buildActivity(SaveActivity.class, in).setup().get();
        assertTrue(((EditText) a.findViewById(R.id.e_file)).getText().toString().startsWith("Таблица"));
        ((EditText) a.findViewById(R.id.e_file)).setText("t1");
        a.findViewById(R.id.oksave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The typed name comes back with ".xls" appended under the file extra.
        assertEquals("t1.xls", shadowOf(a).getResultIntent().getStringExtra("an.osintsev.allcoinrus.file"));
    }

    /**
     * Presses the positive button on the newest dialog and then idles the main looper, so that any
     * toast or UI update posted by the press shows before the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void saveDropBacksUpToDropboxAndLoadsBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh temporary folder per test stands in for the Dropbox folder, so no earlier backup
        // can satisfy the read-back.
        File dir = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("allcoinrus.dropbox.dir", dir.getPath());
        System.setProperty("allcoinrus.dropbox.linked", "true");
        SQLiteDatabase db = TestSupport.base(app);
        db.execSQL("update monets set value=5, quality=3, coment='old', myprice='9' where _id=1");
        db.close();

        SaveDrop drop = Robolectric.buildActivity(SaveDrop.class).setup().get();
        drop.findViewById(R.id.butSaveDrop).performClick();
        confirm();
        List<String> lines = Files.readAllLines(new File(dir, "datacollection").toPath());
        assertEquals(List.of("5", "3", "old", "9"), lines.subList(5, 9));

        db = TestSupport.base(app);
        // Wipes coin 1 so that reading back 5 and "old" proves the load restored it.
        db.execSQL("update monets set value=0, quality=0, coment='', myprice='' where _id=1");
        db.close();
        drop.findViewById(R.id.butLoadDrop).performClick();
        confirm();
        // The restore ends on another thread, so the test waits for its completion toast.
        TestSupport.waitFor(() -> "Восстановление данных из DropBox завершенно".equals(ShadowToast.getTextOfLatestToast()));
        db = TestSupport.base(app);
        Cursor c = db.rawQuery("select value, coment from monets where _id=1", null);
        c.moveToFirst();
        assertEquals("5 old", c.getInt(0) + " " + c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void saveDropReportsADropboxFileItCannotWriteOrReadAsAnError() throws Exception {
        File dir = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("allcoinrus.dropbox.dir", dir.getPath());
        System.setProperty("allcoinrus.dropbox.linked", "true");
        // a folder where the backup file belongs: Dropbox can neither write nor read it
        assertTrue(new File(dir, "datacollection").mkdir());

        SaveDrop drop = Robolectric.buildActivity(SaveDrop.class).setup().get();
        drop.findViewById(R.id.butSaveDrop).performClick();
        confirm();
        // The save error shows synchronously, as a toast starting with "Dropbox Ошибка: ".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Dropbox Ошибка: "));
        drop.findViewById(R.id.butLoadDrop).performClick();
        confirm();
        // (a restore would report its end from its own thread)
        Thread.sleep(1500);
        // Runs whatever the restore thread posted to the main looper during the pause, so its
        // toast is the latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Dropbox Ошибка: "));
    }
}
