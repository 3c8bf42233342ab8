/*
 * Sets the own price of coin 0 through EditePrice, opened from the pencil icon on row 0 of section
 * 0. The test checks the editor's result code, passes the result back to the list, and expects
 * both monets.myprice and the row's price label to show 150.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CataloguePriceTest {

    @Test
    public void editsTheOwnPriceOfACoin() throws Exception {
        Intent start = new Intent().putExtra("an.osintsev.allcoinrus.id_general", 0);
        MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
        // Rows load asynchronously; row 0 must exist before its pencil icon is clicked.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));

        TestSupport.row(rows, 0).findViewById(R.id.iconPensil).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
        EditePrice edit = Robolectric.buildActivity(EditePrice.class, toEdit.intent).setup().get();
        ((EditText) edit.findViewById(R.id.e_edite)).setText("150");
        edit.button_Click(edit.findViewById(R.id.edite_ok));
        // EditePrice finishes with result code 15 rather than RESULT_OK; the test passes that code
        // on unchanged.
        assertEquals(15, shadowOf(edit).getResultCode());

        shadowOf(list).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("150", TestSupport.dbValue(list, "select myprice from monets where _id=?", "0"));
        TextView price = TestSupport.row(rows, 0).findViewById(R.id.price);
        // The label is the price2 text, a space and the stored value, e.g. price2 + " 150".
        assertEquals(list.getString(R.string.price2) + " 150", price.getText().toString());
    }
}
