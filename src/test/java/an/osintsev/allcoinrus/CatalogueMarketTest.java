/*
 * Opens MarketActivity from the main menu and checks that its grid has six tiles and the expected
 * column width. It then clicks tile 0, which opens ShowMarketActivity for general 0. That screen's
 * first row is the first entry of R.array.save_razdel, and clicking it opens
 * MyAlbo.httplistgeneral's first link in a view intent.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueMarketTest {

    @Test
    public void opensTheMarketOfASection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mMarket);
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        GridView grid = market.findViewById(R.id.gvMain);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(170, grid.getRequestedColumnWidth()); // R.string.dpi is the density factor
        shadowOf(grid).performItemClick(0);
        Intent toShow = shadowOf(market).getNextStartedActivity();
        // The default -1 makes a missing extra fail the check instead of reading as section 0.
        assertEquals(0, toShow.getIntExtra("an.osintsev.allcoinrus.id_general", -1));

        // the first section with an album link: general 0
        ShowMarketActivity show = Robolectric.buildActivity(ShowMarketActivity.class, toShow).setup().get();
        ListView list = show.findViewById(R.id.gvMain);
        assertEquals(show.getResources().getStringArray(R.array.save_razdel)[0], list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected link is read from the static MyAlbo.httplistgeneral list, so the test
        // follows whatever that list holds.
        assertEquals(MyAlbo.httplistgeneral.get(0), view.getDataString());
    }
}
