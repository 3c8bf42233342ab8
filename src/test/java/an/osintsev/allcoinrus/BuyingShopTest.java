/*
 * Drives the in-app coin shop under Robolectric against the backend reached through TestSupport.
 * openShop credits a user with coins through the AddMonetAdmin call, signs that user in, opens
 * ShopActivity and waits for its three items; every test starts there. The tests cover a paid
 * purchase with a top-up offer once the balance falls short, and a server refusal after the
 * balance is cut behind the screen. They also follow the top-up chain through ChoseByi,
 * BuyShopActivity and Full2 to a payment page that credits nothing, and the free-coins path that
 * finds no ad. tearDown signs the user out after each test.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyingShopTest {

    /**
     * Set only by openShop, so each test must call it before reading these fields; a later
     * openShop call replaces all four.
     */
    private String uid;
    private ShopActivity shop;
    private ListView list;
    private TextView money;

    /**
     * Signs in before building ShopActivity so the screen loads this user's balance; the starting
     * balance is exactly the credited amount for a user that had none.
     */
    private void openShop(int coins) throws Exception {
        uid = TestSupport.uid("buy");
        TestSupport.call("AddMonetAdmin", "{\"UID\":\"" + uid + "\",\"coins\":" + coins + ",\"myUID\":\"admin\"}");
        TestSupport.signIn(uid, "user@allcoinrus.local");
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        list = shop.findViewById(R.id.list_of_shop);
        money = shop.findViewById(R.id.textmoney);
        // The items arrive asynchronously; clicking position 0 before all three are loaded would
        // hit an incomplete list.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    @Test
    public void buysAnItemWithCoinsAndOffersATopUpWhenShort() throws Exception {
        openShop(120);
        assertEquals("120", money.getText().toString());
        list.performItemClick(null, 0, 0); // the seller subscription, 100 coins
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 120 minus the 100-coin subscription leaves 20; the wait covers the server round trip
        // before the label changes.
        TestSupport.waitFor(() -> money.getText().toString().equals("20"));
        TextView seller = shop.findViewById(R.id.seller);
        assertTrue(seller.getText().toString().contains(shop.getString(R.string.selleractive)));

        // The shared static flag is put back to 0 before this click, as the tests do before each
        // later item click that must open something.
        MyCode.button_pressed = 0;
        // With 20 coins the 100-coin item is unaffordable, so the no-money dialog appears instead
        // of the payment one.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.msg_errornomonet), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity start from the dialog button is posted to the main looper; idling runs it
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChoseByi.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverRefusesWhenTheBalanceNoLongerCovers() throws Exception {
        openShop(120);
        // Cuts the server balance to 20 while the screen still shows 120, so the client-side check
        // passes and only the server can refuse.
        TestSupport.call("AddMonetAdmin", "{\"UID\":\"" + uid + "\",\"coins\":-100,\"myUID\":\"admin\"}");
        list.performItemClick(null, 0, 0); // the screen still shows 120
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Compares by identity: the wait ends when any new dialog replaces the payment dialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != pay);
        assertEquals("Недостаточно монет", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refusal charged nothing: 120 minus the 100 removed by the admin call leaves 20.
        assertEquals(20, TestSupport.moneyOf(uid));
    }

    @Test
    public void topUpOpensThePaymentPageAndStaysUnpaid() throws Exception {
        openShop(0);
        shop.ClickAddMoney(null);
        Intent chose = shadowOf(shop).getNextStartedActivity();
        ChoseByi choseByi = Robolectric.buildActivity(ChoseByi.class, chose).setup().get();
        ListView choice = choseByi.findViewById(R.id.gvMain);
        MyCode.button_pressed = 0;
        // Row 1 of the ChoseByi list leads to the coin packages paid in roubles.
        choice.performItemClick(null, 1, 1); // coins for roubles
        Intent packages = shadowOf(choseByi).getNextStartedActivity();
        BuyShopActivity buyShop = Robolectric.buildActivity(BuyShopActivity.class, packages).setup().get();
        ListView offers = buyShop.findViewById(R.id.list_of_city);
        // The two offers load asynchronously.
        TestSupport.waitFor(() -> offers.getAdapter().getCount() == 2);
        MyCode.button_pressed = 0;
        offers.performItemClick(null, 0, 0);
        Intent page = shadowOf(buyShop).getNextStartedActivity();
        Full2 full2 = Robolectric.buildActivity(Full2.class, page).setup().get();
        WebView web = full2.findViewById(R.id.webbyi);
        // Full2 loads exactly the URL passed in the intent extra.
        assertEquals(page.getStringExtra("an.osintsev.allcoinrus.http"), shadowOf(web).getLastLoadedUrl());
        // Opening the payment page credits nothing, so the balance stays 0.
        assertEquals(0, TestSupport.moneyOf(uid));
    }

    @Test
    public void freeCoinsGetNoAdAndNoReward() throws Exception {
        openShop(0);
        // The free button is shown only after the screen's asynchronous load, so the click waits
        // for it.
        TestSupport.waitFor(() -> shop.findViewById(R.id.free_button).isShown());
        shop.findViewById(R.id.free_button).performClick();
        Intent ads = shadowOf(shop).getNextStartedActivity();
        AdsMediation mediation = Robolectric.buildActivity(AdsMediation.class, ads).setup().get();
        TextView status = mediation.findViewById(R.id.ads_status);
        TestSupport.waitFor(() -> status.getText().toString().equals(mediation.getString(R.string.msg_noads)));
        // 0 is Activity.RESULT_CANCELED: with no ad shown, AdsMediation reports no reward.
        assertEquals(0, shadowOf(mediation).getResultCode());
        assertEquals(0, TestSupport.moneyOf(uid));
    }
}
