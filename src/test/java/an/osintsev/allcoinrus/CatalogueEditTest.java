/*
 * Edits a coin's own record through AddActivity, which opens when a row's count field in
 * MonetActivityNew is clicked. openEditor loads the shared lists, opens the section, waits for
 * four rows, clicks and keeps the for-result intent in toEditor. save presses OK and hands
 * AddActivity's result back to the list, after which the tests read the monets table. One test
 * sets count, quality and a two-line comment; the other picks varieties through RaznovidActivity
 * and RaznovidRFActivity.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CatalogueEditTest {

    /**
     * Set by openEditor and used by save; a second openEditor replaces both, so save always
     * reports to the newest list.
     */
    private MonetActivityNew list;
    private RecyclerView rows;

    private AddActivity openEditor(int section, int row) throws Exception {
        MyCode.LoadLists(RuntimeEnvironment.getApplication()); // as App does at start
        Intent start = new Intent().putExtra("an.osintsev.allcoinrus.id_general", section);
        list = Robolectric.buildActivity(MonetActivityNew.class, start).setup().get();
        rows = list.findViewById(R.id.recyclerViewMonet);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        // Clicking the count field, not the icon, opens the editor.
        TestSupport.row(rows, row).findViewById(R.id.nmonet).performClick();
        toEditor = shadowOf(list).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AddActivity.class, toEditor.intent).setup().get();
    }

    /**
     * Kept between openEditor and save: receiveResult needs the same intent that started the
     * editor.
     */
    private ShadowActivity.IntentForResult toEditor;

    private void save(AddActivity add) {
        add.button_Click(add.findViewById(R.id.ok));
        // Without this hand-back the list never sees the edit; the asserts after save read the
        // table and the row the list redraws.
        shadowOf(list).receiveResult(toEditor.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void editsCountQualityAndComment() throws Exception {
        AddActivity add = openEditor(2, 2); // coin 9, by year after coin 10
        ((EditText) add.findViewById(R.id.kolmonet)).setText("3");
        add.findViewById(R.id.iconQuality).performClick();
        ShadowActivity.IntentForResult toQuality = shadowOf(add).getNextStartedActivityForResult();
        AddQualityActivity quality = Robolectric.buildActivity(AddQualityActivity.class, toQuality.intent).setup().get();
        // Quality row 6 is stored as quality "6".
        shadowOf((ListView) quality.findViewById(R.id.listQuality)).performItemClick(6);
        shadowOf(add).receiveResult(toQuality.intent, shadowOf(quality).getResultCode(), shadowOf(quality).getResultIntent());
        ((TextView) add.findViewById(R.id.e_comment)).setText("с витрины\nвторая строка");
        save(add);

        assertEquals("3", TestSupport.dbValue(list, "select value from monets where _id=?", "9"));
        assertEquals("6", TestSupport.dbValue(list, "select quality from monets where _id=?", "9"));
        // The newline in the comment is stored as "(%*)", so "с витрины" + newline + "вторая
        // строка" becomes one line in the column.
        assertEquals("с витрины(%*)вторая строка", TestSupport.dbValue(list, "select coment from monets where _id=?", "9"));
        View row = TestSupport.row(rows, 2);
        assertEquals("3", ((TextView) row.findViewById(R.id.nmonet)).getText().toString());
        // The quality icon shows once a quality is set.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iconQuality).getVisibility());
    }

    @Test
    public void picksAVarietyGeneralAndRF() throws Exception {
        // coin 6 (section 1) has two varieties in razn.xml
        AddActivity add = openEditor(1, 2);
        add.findViewById(R.id.iconraznovid).performClick();
        ShadowActivity.IntentForResult toVariety = shadowOf(add).getNextStartedActivityForResult();
        RaznovidActivity variety = Robolectric.buildActivity(RaznovidActivity.class, toVariety.intent).setup().get();
        ListView varieties = variety.findViewById(R.id.gvMonet);
        assertTrue(TestSupport.waitFor(() -> varieties.getAdapter() != null && varieties.getAdapter().getCount() == 2));
        // Checking variety row 1 stores raznovid "2", one more than the row index; row 0 below
        // stores "1".
        varieties.getAdapter().getView(1, null, varieties).findViewById(R.id.checkRaznovid).performClick();
        // The picker returns its choice when back is pressed, so its result is read after
        // onBackPressed.
        variety.onBackPressed();
        shadowOf(add).receiveResult(toVariety.intent, shadowOf(variety).getResultCode(), shadowOf(variety).getResultIntent());
        save(add);
        assertEquals("2", TestSupport.dbValue(list, "select raznovid from monets where _id=?", "6"));

        // coin 31 (section 9, Russia) has two in raznrf.xml
        add = openEditor(9, 0);
        add.findViewById(R.id.iconraznovid).performClick();
        toVariety = shadowOf(add).getNextStartedActivityForResult();
        RaznovidRFActivity rf = Robolectric.buildActivity(RaznovidRFActivity.class, toVariety.intent).setup().get();
        ListView rfVarieties = rf.findViewById(R.id.gvMonet);
        assertTrue(TestSupport.waitFor(() -> rfVarieties.getAdapter() != null && rfVarieties.getAdapter().getCount() == 2));
        rfVarieties.getAdapter().getView(0, null, rfVarieties).findViewById(R.id.checkRaznovid).performClick();
        rf.onBackPressed();
        shadowOf(add).receiveResult(toVariety.intent, shadowOf(rf).getResultCode(), shadowOf(rf).getResultIntent());
        save(add);
        assertEquals("1", TestSupport.dbValue(list, "select raznovid from monets where _id=?", "31"));
    }
}
