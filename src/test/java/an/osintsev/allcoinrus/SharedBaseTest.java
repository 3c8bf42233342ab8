/*
 * Tests app-wide pieces outside any screen: the bundled catalogue database, the id lists MyCode
 * builds from shipped resources, the automatic-time check, the ExecuteMozg bit test and
 * UpdateOnline's write to the server. The database test needs coins in every section of
 * MainActivity.mId and a write that survives closing and reopening. The last test reads back
 * through the Parse SDK what UpdateOnline stored.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheShippedCatalogueWritably() {
        // Here the helper is built with two arguments, unlike TestSupport.base, which also passes
        // MODE_PRIVATE.
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(ctx, "allcoins.db");
        SQLiteDatabase db = helper.openDataBase();
        for (int id : MainActivity.mId) {
            // Coins reach a section only through subgeneral, so the count joins both tables; the
            // section id is bound as a string argument.
            Cursor c = db.rawQuery("select count(*) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id where subgeneral.id_general=?", new String[]{String.valueOf(id)});
            c.moveToFirst();
            assertTrue("section " + id, c.getInt(0) > 0);
            c.close();
        }
        // A second helper reopens the file after close, so reading 3 back shows the update
        // persisted.
        db.execSQL("update monets set value=3 where _id=0");
        helper.close();
        SQLiteDatabase again = new ExternalDbOpenHelper(ctx, "allcoins.db").openDataBase();
        Cursor c = again.rawQuery("select value from monets where _id=0", null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void theIdListsComeFromTheShippedData() {
        // razn.xml: coin 6 has varieties, one of them "RAR"; raw/data9: sales of coin 34; assets/history/2.html
        assertTrue(MyCode.idraznovid.contains(6));
        assertTrue(MyCode.idred.contains(6));
        assertTrue(MyCode.id_list_proxod.contains(34));
        assertTrue(MyCode.idhistory.contains(2));
        // Coin 0 is the negative case: it must not be listed as having varieties.
        assertFalse(MyCode.idraznovid.contains(0));
    }

    @Test
    public void timeIsAutomaticOnlyWhenTheNetworkSetsIt() {
        // AUTO_TIME is the global setting read back: 1 must give true and 0 false.
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        assertTrue(MyCode.isTimeAutomatic(ctx));
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        assertFalse(MyCode.isTimeAutomatic(ctx));
    }

    @Test
    public void goldNeedsBothBits() {
        // 0x102 is 258 with bits 0x100 and 0x002 both set; each bit alone must give false.
        assertTrue(MyCode.ExecuteMozg(0x102));
        assertFalse(MyCode.ExecuteMozg(0x002));
        assertFalse(MyCode.ExecuteMozg(0x100));
    }

    @Test
    public void updateOnlineStampsTheUserOnTheServer() throws Exception {
        // nanoTime makes the uid unseen before, so the first Certified match is the row this call
        // wrote.
        String uid = "base-" + System.nanoTime();
        // One minute back lets a server clock slightly behind the test's still pass the after
        // check.
        Date before = new Date(System.currentTimeMillis() - 60000);
        MyCode.UpdateOnline(uid, ctx);
        ParseObject user = ParseQuery.getQuery("Certified").whereEqualTo("UID", uid).getFirst();
        assertNotNull(user.getDate("ReportTime"));
        assertTrue(user.getDate("ReportTime").after(before));
    }
}
