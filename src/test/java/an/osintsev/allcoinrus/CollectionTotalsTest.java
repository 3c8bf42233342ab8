/*
 * Checks the collection totals table that MainActivity opens, and its explanation screen. Coins
 * are set directly in the test base: two copies of one coin in section 0 and one coin in section 1
 * with its own price. The test follows the list click to MyCollection and reads individual table
 * cells, then opens AboutCollection from the table's menu. A second test drops the coins table to
 * check that the screen reports an error and shows only the total row.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionTotalsTest {

    /**
     * Reads the text of the cell at the given row and column, assuming every cell is a TextView
     * inside a TableRow.
     */
    private static String cell(TableLayout table, int row, int col) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void mainScreenOpensTheTotalsBySectionAndTheirExplanation() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = TestSupport.base(app);
        // two coins of section 0 (general 0), one of section 1 with an own price
        db.execSQL("update monets set value=2, quality=0 where _id=0");
        // Chooses the coin with the lowest _id whose subgeneral belongs to general 1, so exactly
        // one coin of that section is collected.
        db.execSQL("update monets set value=1, quality=0, myprice='55' where _id=(select min(monets._id) from monets "
                + "join subgeneral on monets.id_subgeneral=subgeneral._id where subgeneral.id_general=1)");
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_razdel);
        // The list item at position 12 starts MyCollection.
        shadowOf(list).performItemClick(12);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCollection.class.getName(), started.getComponent().getClassName());

        MyCollection col = Robolectric.buildActivity(MyCollection.class, started).setup().get();
        TableLayout table = col.findViewById(R.id.table_main);
        TestSupport.waitFor(() -> table.getChildCount() > 0);
        String[] razdel = app.getResources().getStringArray(R.array.razdel);
        assertEquals(12 + 1, table.getChildCount()); // the 12 sections, then the total
        assertEquals(razdel[0], cell(table, 0, 0));
        // Column 1 shows the count with the number of distinct records in brackets, and column 5
        // the value.
        assertEquals("2(1)", cell(table, 0, 1));
        assertEquals("600.0", cell(table, 0, 5)); // catalogue price 300 times 2
        assertEquals("1(1)", cell(table, 1, 1));
        // The coin's own price of 55 is used as its value.
        assertEquals("55.0", cell(table, 1, 5));
        assertEquals("3(2)", cell(table, 12, 1));
        // The total row sums both sections: 2+1 coins in 1+1 records give "3(2)", and 600+55 give
        // 655.0.
        assertEquals("655.0", cell(table, 12, 5));

        // what the table shows is explained from its menu
        col.onOptionsItemSelected(new RoboMenuItem(R.id.mCollection));
        Intent about = shadowOf(col).getNextStartedActivity();
        AboutCollection screen = Robolectric.buildActivity(AboutCollection.class, about).setup().get();
        assertEquals(app.getString(R.string.about_collection_title), screen.getTitle().toString());
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        // The explanation text is the first child of the first view inside the content frame.
        TextView text = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.about_collection), text.getText().toString());
    }

    @Test
    public void aBrokenBaseGivesTheErrorAndAnEmptyTable() throws Exception {
        SQLiteDatabase db = TestSupport.base(RuntimeEnvironment.getApplication());
        // Without the monets table, loading the collection fails.
        db.execSQL("drop table monets");
        db.close();
        MyCollection col = Robolectric.buildActivity(MyCollection.class).setup().get();
        TableLayout table = col.findViewById(R.id.table_main);
        TestSupport.waitFor(() -> table.getChildCount() > 0);
        assertEquals(1, table.getChildCount()); // the total row only
        // The failure is reported by a toast beginning with errorfiledatainitialization.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(col.getString(R.string.errorfiledatainitialization)));
    }
}
