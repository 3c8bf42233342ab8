/*
 * Adds an entry to a coin's series list through AddSeriaActivity, opened for a result from row 0
 * of section 1. In the entry form, a remark holding the "!@!" marker inside other text is refused
 * with a toast and the list stays empty. A plain remark is accepted and the save panel shows.
 * com_ok ends with result 11034, and after the hand-back the revers column starts with the fields
 * joined by "!@!".
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueSeriaTest {

    @Test
    public void addsAnEntryToTheSeriesListOfACoin() throws Exception {
        Intent start = new Intent().putExtra("an.osintsev.allcoinrus.id_general", 1);
        MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));

        TestSupport.row(rows, 0).findViewById(R.id.listcoins).performClick();
        ShadowActivity.IntentForResult toSeria = shadowOf(list).getNextStartedActivityForResult();
        AddSeriaActivity seria = Robolectric.buildActivity(AddSeriaActivity.class, toSeria.intent).setup().get();

        // the floating button opens the entry form
        FloatingActionButton fab = seria.fabAdd;
        // The form opens as a dialog, so the newest dialog is the form.
        fab.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editdate)).setText("2024");
        ((EditText) form.findViewById(R.id.editprice)).setText("120");
        // a remark holding the field marker inside other text is refused, the form stays open
        ((EditText) form.findViewById(R.id.editremark)).setText("лот!@!2");
        form.findViewById(R.id.butOk).performClick();
        // Still 0: the refused entry never reaches the list.
        assertEquals(0, ((ListView) seria.findViewById(R.id.list_seria)).getAdapter().getCount());
        assertEquals(seria.getString(R.string.msg_no_support_sumvol), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editremark)).setText("аукцион");
        form.findViewById(R.id.butOk).performClick();
        assertEquals(1, ((ListView) seria.findViewById(R.id.list_seria)).getAdapter().getCount());
        // The save panel is visible once an entry has been added.
        assertEquals(View.VISIBLE, seria.findViewById(R.id.save_panel).getVisibility());

        seria.button_Click(seria.findViewById(R.id.com_ok));
        assertEquals(11034, shadowOf(seria).getResultCode());
        // Hands the 11034 result back so the list stores the series in the revers column of coin
        // 4.
        shadowOf(list).receiveResult(toSeria.intent, 11034, shadowOf(seria).getResultIntent());
        String saved = TestSupport.dbValue(list, "select revers from monets where _id=?", "4");
        // Date, price, remark and a trailing 0 are joined by "!@!"; the stored value is passed as
        // the failure message.
        assertTrue(saved, saved.startsWith("2024!@!120!@!аукцион!@!0"));
    }
}
