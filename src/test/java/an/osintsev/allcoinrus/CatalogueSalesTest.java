/*
 * Checks the sales icon on the section 0 rows: it is hidden for coin 0 and shown for coin 1.
 * Clicking it opens ProxodActivity with two lots; the first lot's price digits read 3100, and
 * clicking that lot opens a view intent for its page.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueSalesTest {

    @Test
    public void showsThePastSalesOfACoinAndOpensOne() throws Exception {
        // The shared lists are loaded before the list activity is built, as in the other list
        // tests.
        MyCode.LoadLists(org.robolectric.RuntimeEnvironment.getApplication()); // as App does at start
        Intent start = new Intent().putExtra("an.osintsev.allcoinrus.id_general", 0);
        MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        // coin 0 has no sales data, coin 1 has two sales
        assertEquals(View.GONE, TestSupport.row(rows, 0).findViewById(R.id.iconproxod).getVisibility());
        View sales = TestSupport.row(rows, 1).findViewById(R.id.iconproxod);
        assertEquals(View.VISIBLE, sales.getVisibility());
        sales.performClick();

        // The sales screen is started without a result, so the plain started-activity queue holds
        // it.
        ProxodActivity proxod = Robolectric.buildActivity(ProxodActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView lots = proxod.findViewById(R.id.recyclerViewauk);
        assertEquals(2, lots.getAdapter().getItemCount());
        View lot = TestSupport.row(lots, 0);
        // replaceAll("\\D", "") drops every non-digit, so a formatted label such as "3 100 руб."
        // compares as "3100".
        assertEquals("3100", ((TextView) lot.findViewById(R.id.item_price_ayk)).getText().toString().replaceAll("\\D", ""));
        lot.findViewById(R.id.item_ayk).performClick();
        Intent view = shadowOf(proxod).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // startsWith leaves room for anything the app appends after the lot address.
        assertTrue(view.getDataString().startsWith("https://www.anumis.ru/lot/1001"));
    }
}
