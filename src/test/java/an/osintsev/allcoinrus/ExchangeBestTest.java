/*
 * Drives the "best deal" screens under Robolectric against a seeded backend. setUp creates three
 * users with their Have and Want rows and signs in as bestA. The first test goes from
 * WantActivity's list of holders of coin 5, through its menu, into BestSwapExchangeActivity,
 * passing the holder count in the intent. The second opens QueryShopActivity3 for coin 6 with a
 * size of 25, confirms at the price it shows, and opens BestWantExchangeActivity. Both expect
 * bestB as the only partner, and both check bestA's balance afterwards.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The best partners for a coin: from WantActivity's menu, the holders who want one's coins
 * (BestSwapExchangeActivity), and those who want one's coin and have what one wants
 * (BestWantExchangeActivity) after QueryShopActivity3, charged the price it showed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeBestTest {

    /**
     * UID of the signed-in user bestA, set in setUp and read by both tests for the balance checks.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // bestB both has what bestA wants and wants what bestA has. bestC has coin 5 but wants
        // nothing of bestA's, so the best-partner screens must drop it and their titles end in ":
        // 1".
        String b = user("bestB", 0, false);   // has coin 5, wants my coin 6
        add("Have", b, 5, "5 копеек");
        add("Want", b, 6, "10 копеек");
        String c = user("bestC", 0, false);   // has coin 5 only
        add("Have", c, 5, "5 копеек");
        // bestA starts with a balance of 10, the baseline both tests measure charges against.
        me = user("bestA", 10, false);        // wants coin 5, has coin 6
        add("Want", me, 5, "5 копеек");
        add("Have", me, 6, "10 копеек");
        signIn(me, null, "bestA");
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void swapPartnersFromTheCoinsHolders() throws Exception {
        Intent want = new Intent(RuntimeEnvironment.getApplication(), WantActivity.class)
                .putExtra("an.osintsev.allcoinrus.id_monet", 5)
                .putExtra("an.osintsev.allcoinrus.type", 0);
        WantActivity w = Robolectric.buildActivity(WantActivity.class, want).setup().get();
        ListView holders = w.findViewById(R.id.list_of_want);
        // Holders of coin 5 are bestB and bestC, so the list must reach 2 before the menu is used;
        // that count is what arrives as the size extra checked below.
        assertTrue(waitFor(() -> holders.getAdapter().getCount() == 2));
        shadowOf(w).clickMenuItem(R.id.bestsdelka);
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(BestSwapExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("an.osintsev.allcoinrus.size", 0));

        BestSwapExchangeActivity a = Robolectric.buildActivity(BestSwapExchangeActivity.class, next).setup().get();
        // The title ends in the number of matching partners, so ": 1" shows that bestC was
        // filtered out.
        assertTrue(waitFor(() -> a.getTitle().toString().endsWith(": 1")));
        ListView list = a.findViewById(R.id.list_of_city);
        assertEquals("bestB", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_text)).getText().toString());
        assertEquals(10, moneyOf(me));   // up to 20 holders: free
    }

    @Test
    public void wantersOfMyCoinChargedForALongList() throws Exception {
        Intent query = new Intent(RuntimeEnvironment.getApplication(), QueryShopActivity3.class)
                .putExtra("an.osintsev.allcoinrus.id_monet", 6)
                .putExtra("an.osintsev.allcoinrus.size", 25)
                .putExtra("an.osintsev.allcoinrus.type", 1);
        QueryShopActivity3 q = Robolectric.buildActivity(QueryShopActivity3.class, query).setup().get();
        assertTrue(waitFor(() -> q.findViewById(R.id.sign_ok).getVisibility() == android.view.View.VISIBLE));
        // textmoney shows the balance of 10 and price_text the price of 3. Clicking sign_ok
        // charges that price, so the balance later becomes 10 − 3 = 7.
        assertEquals("10", ((TextView) q.findViewById(R.id.textmoney)).getText().toString());
        assertEquals("3", ((TextView) q.findViewById(R.id.price_text)).getText().toString());
        q.findViewById(R.id.sign_ok).performClick();
        Intent intent = shadowOf(q).getNextStartedActivity();
        assertEquals(BestWantExchangeActivity.class.getName(), intent.getComponent().getClassName());
        BestWantExchangeActivity a = Robolectric.buildActivity(BestWantExchangeActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> a.getTitle().toString().endsWith(": 1")));
        ListView list = a.findViewById(R.id.list_of_city);
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.want_text)).getText().toString());
        // The charge lands asynchronously, so the balance is polled. A failing moneyOf call counts
        // as "not yet" rather than failing the test.
        assertTrue(waitFor(() -> { try { return moneyOf(me) == 7; } catch (Exception e) { return false; } }));
    }
}
