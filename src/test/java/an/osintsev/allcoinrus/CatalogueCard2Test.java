/*
 * Opens FullMonet2Activity with only the coin id extra, checks that row 1 of its fact list names
 * coin 36, then opens the market chooser and follows the first market. The resulting view intent
 * carries the first R.array.market_http entry followed by the coin name, a plus sign and its
 * year-and-mint text.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogueCard2Test {

    @Test
    public void opensTheCoinAsTheExchangeScreensSendItAndSearchesTheMarkets() throws Exception {
        // as ExchangeActivity and BuyUserActivity start it
        Intent start = new Intent().putExtra("an.osintsev.allcoinrus.id_monet", 36);
        FullMonet2Activity card = Robolectric.buildActivity(FullMonet2Activity.class, start).setup().get();
        ListView facts = card.findViewById(R.id.GridMonet);
        // The fact adapter is set asynchronously; getView needs it in place.
        assertTrue(TestSupport.waitFor(() -> facts.getAdapter() != null));
        TextView name = facts.getAdapter().getView(1, null, facts).findViewById(R.id.StrText);
        assertEquals("10 рублей. Всероссийская перепись населения", name.getText().toString());

        card.ClickMolotok(null);
        // ClickMolotok shows a list dialog of markets, and the newest dialog is that one.
        AlertDialog markets = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(markets.getListView()).performItemClick(0);
        Intent view = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Worked example: the first prefix + "10 рублей. Всероссийская перепись населения" + "+" +
        // "2010 СПМД".
        assertEquals(card.getResources().getStringArray(R.array.market_http)[0]
                + "10 рублей. Всероссийская перепись населения+2010 СПМД", view.getDataString());
    }
}
