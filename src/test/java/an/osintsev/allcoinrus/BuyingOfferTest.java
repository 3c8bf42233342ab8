/*
 * Tests offering a coin for sale from that coin's want-buy screen. A user without a subscription
 * is shown the subscription prompt, is sent to the shop on yes, and writes no Buy row. A seller
 * made by TestSupport.seller can make the offer, and the resulting Buy row carries that seller's
 * uid. Cancelling the prompt keeps the offer button.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyingOfferTest {

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    /**
     * Opens the screen for coin idMonet with fixed extras for the coin's year, name, price and
     * quality, and returns once the offer button is visible.
     */
    private WantBuyActivity open(int idMonet) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WantBuyActivity.class)
                .putExtra("an.osintsev.allcoinrus.id_monet", idMonet)
                .putExtra("an.osintsev.allcoinrus.id_general", 1)
                .putExtra("an.osintsev.allcoinrus.strrevers", "")
                .putExtra("an.osintsev.allcoinrus.stravers", "")
                .putExtra("an.osintsev.allcoinrus.info_year", "1924")
                .putExtra("an.osintsev.allcoinrus.info_name", "1 копейка")
                .putExtra("an.osintsev.allcoinrus.price", 150f)
                .putExtra("an.osintsev.allcoinrus.qulity", 1);
        WantBuyActivity activity = Robolectric.buildActivity(WantBuyActivity.class, intent).setup().get();
        // the button shows once the subscription check and the offers have loaded
        View fab = activity.findViewById(R.id.fab);
        TestSupport.waitFor(() -> fab.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void offersACoinWithTheSellerSubscriptionAndIsSentToTheShopWithout() throws Exception {
        // Takes the last six digits of nanoTime and adds 2000000, so a nanoTime ending in 123456
        // gives 2123456. A fresh id for each run keeps Buy rows from earlier runs out of the
        // idMonet lookups.
        int idMonet = (int) (System.nanoTime() % 1000000) + 2000000;
        TestSupport.signIn(TestSupport.uid("buy"), "user@allcoinrus.local");
        WantBuyActivity without = open(idMonet);
        without.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(without.getString(R.string.msgpodpiska), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the prompt starts ShopActivity instead of writing an offer, so no Buy row
        // exists for the coin.
        assertEquals(ShopActivity.class.getName(), shadowOf(without).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TestSupport.find("Buy", "{\"idMonet\":" + idMonet + "}").length());

        String seller = TestSupport.seller();
        TestSupport.signIn(seller, "seller@allcoinrus.local");
        // The seller uses the same coin id as above, so the one Buy row found next is the seller's
        // offer.
        WantBuyActivity with = open(idMonet);
        with.findViewById(R.id.fab).performClick();
        ListView list = with.findViewById(R.id.list_of_buy);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(TestSupport.find("Buy", "{\"idMonet\":" + idMonet + "}").toString().contains("\"UID\":\"" + seller + "\""));
    }

    @Test
    public void cancellingTheSubscriptionOfferLeavesTheButtonToTryAgain() throws Exception {
        TestSupport.signIn(TestSupport.uid("buy"), "user@allcoinrus.local");
        WantBuyActivity activity = open((int) (System.nanoTime() % 1000000) + 2000000);
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
