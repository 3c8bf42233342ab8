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

@RunWith(RobolectricTestRunner.class)
public class CollectionBackupTest {

    private static String coin5(Context app) {
        SQLiteDatabase db = TestSupport.base(app);
        Cursor c = db.rawQuery("select value,quality,coment,myprice,raznovid,revers from monets where _id=5", null);
        c.moveToFirst();
        String s = c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getInt(4) + "|" + c.getString(5);
        c.close();
        db.close();
        return s;
    }

    @Test
    public void savesTheCollectionToABackupFileAndLoadsItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = TestSupport.base(app);
        db.execSQL("update monets set value=3, quality=4, coment='с ярмарки', myprice='77', raznovid=1, revers='L' where _id=5");
        db.close();

        // where to back up: on the device
        ViewSaveLoadActivity choose = Robolectric.buildActivity(ViewSaveLoadActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(SaveLoadActivity.class.getName(), started.getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals(SaveDrive.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        SaveLoadActivity save = Robolectric.buildActivity(SaveLoadActivity.class, started).setup().get();
        save.findViewById(R.id.butSave).performClick();
        ShadowActivity.IntentForResult[] create = new ShadowActivity.IntentForResult[1];
        // (an earlier test's background task may still start its own activity here: those are passed over)
        TestSupport.waitFor(() -> (create[0] = shadowOf(save).getNextStartedActivityForResult()) != null
                && Intent.ACTION_CREATE_DOCUMENT.equals(create[0].intent.getAction()));
        assertEquals(create[0].intent.toString(), Intent.ACTION_CREATE_DOCUMENT, create[0].intent.getAction());
        assertTrue(create[0].intent.getStringExtra(Intent.EXTRA_TITLE).startsWith("allcoinrus_"));
        // the picked document
        Uri file = Uri.parse("content://documents/allcoinrus_backup.bup");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(file, written);
        shadowOf(save).receiveResult(create[0].intent, Activity.RESULT_OK, new Intent().setData(file));
        String[] lines = written.toString("UTF-8").split("\r\n");
        assertEquals("3#;#4#;#с ярмарки#;#77#;#1#;#L#;#", lines[5]);
        assertEquals(app.getString(R.string.msg_save2), ShadowToast.getTextOfLatestToast());

        db = TestSupport.base(app);
        db.execSQL("update monets set value=0, quality=0, coment='', myprice='', raznovid=0, revers='' where _id=5");
        db.close();
        // a file that is no backup of this app is refused
        save.findViewById(R.id.butLoad).performClick();
        ShadowActivity.IntentForResult wrong = shadowOf(save).getNextStartedActivityForResult();
        shadowOf(save).receiveResult(wrong.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/notes.txt")));
        assertEquals(app.getString(R.string.loaderrtype), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
        save.findViewById(R.id.butLoad).performClick();
        ShadowActivity.IntentForResult open = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(written.toByteArray()));
        shadowOf(save).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(file));
        TestSupport.waitFor(() -> app.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3|4|с ярмарки|77|1|L", coin5(app));
    }
}
