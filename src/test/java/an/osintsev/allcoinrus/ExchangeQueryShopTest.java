/*
 * Covers the two paid searches reached from MainActivity's menu. payAndContinue clicks a menu
 * item, builds whichever shop activity it started, waits for its confirm button, clicks it, and
 * returns the next started intent, which is null when nothing was started. Two tests seed a
 * partner and a user from failingUser, then check that the search still lists the partner and
 * charges the balance. The charges are 20 → 5 for the day's exchangers and 40 → 5 for the best
 * search. The third test shows the best search refused on a balance of 30. tearDown deletes the
 * rows failingUser leaves, so they do not reach later tests.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The paid user searches from the main menu: QueryShopActivity and QueryShopActivity2, paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeQueryShopTest {

    @After
    public void tearDown() throws Exception {
        signOut();
        // Finds every Certified row whose UID field is empty, i.e. those made by failingUser, and
        // deletes them one by one by objectId.
        JSONArray failing = find("Certified", "{\"UID\":\"\"}");
        for (int i = 0; i < failing.length(); i++) rest("DELETE", "classes/Certified/" + failing.getJSONObject(i).getString("objectId"), null);
    }

    /** An online user without a UID: the server refuses the count calls of that user. */
    private static void failingUser() throws Exception {
        // The first argument is the empty UID that tearDown later queries for.
        user("", new JSONObject().put("displayname", "qsX"));
    }

    /**
     * The shop class is read from the intent the menu started, so one helper serves both menu
     * items; asSubclass makes a non-Activity class fail with ClassCastException.
     */
    private static Intent payAndContinue(int menuItem) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        android.app.Activity shop = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
        View ok = shop.findViewById(R.id.sign_ok);
        // The click only comes after sign_ok becomes visible. If the shop never shows it,
        // waitFor's result fails the assertion.
        assertTrue(waitFor(() -> ok.getVisibility() == View.VISIBLE));
        ok.performClick();
        return shadowOf(shop).getNextStartedActivity();
    }

    @Test
    public void exchangersOfTheDayPaidFromTheBalance() throws Exception {
        String other = user("qsB", 0, false);
        add("Want", other, 20, "1 рубль");
        failingUser();
        String me = user("qsA", 20, false);
        signIn(me, null, "qsA");

        Intent next = payAndContinue(R.id.mQueryShop);
        assertEquals(UserExchangeActivity.class.getName(), next.getComponent().getClassName());
        UserExchangeActivity a = Robolectric.buildActivity(UserExchangeActivity.class, next).setup().get();
        ListView list = a.findViewById(R.id.list_of_city);
        // The loop looks for qsB anywhere in the list rather than at a fixed position or with a
        // fixed count.
        assertTrue(waitFor(() -> a.findViewById(R.id.dosearch).getVisibility() == View.GONE));
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            found |= "qsB".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_text)).getText().toString());
        assertTrue(found);
        assertTrue(waitFor(() -> { try { return moneyOf(me) == 5; } catch (Exception e) { return false; } }));
    }

    @Test
    public void bestSearchRefusedWithoutTheBalance() throws Exception {
        String me = user("qsC", 30, false);
        signIn(me, null, "qsC");
        // A balance of 30 is not enough: the best search costs 35 (40 − 5 in
        // bestPartnersPaidFromTheBalance), so no activity is started and the msg_errornomonet
        // toast is shown.
        assertNull(payAndContinue(R.id.mQueryShop2));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_errornomonet), ShadowToast.getTextOfLatestToast());
        // the server refuses a charge larger than the balance
        assertEquals(141, call("UpdateMoney", "{\"UID\":\"" + me + "\",\"money\":-35}").getInt("code"));
        // Neither the refused search nor the refused server charge moved the balance.
        assertEquals(30, moneyOf(me));
    }

    @Test
    public void bestPartnersPaidFromTheBalance() throws Exception {
        String other = user("qsE", 0, false);
        add("Have", other, 25, "2 рубля");
        add("Want", other, 30, "5 рублей");
        failingUser();
        String me = user("qsD", 40, false);
        for (int i = 0; i < 5; i++) {
            add("Have", me, 30 + i, "5 рублей");
            add("Want", me, 25 + i, "2 рубля");
        }
        signIn(me, null, "qsD");

        Intent next = payAndContinue(R.id.mQueryShop2);
        assertEquals(BestUserExchangeActivity.class.getName(), next.getComponent().getClassName());
        BestUserExchangeActivity a = Robolectric.buildActivity(BestUserExchangeActivity.class, next).setup().get();
        ListView list = a.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> a.findViewById(R.id.dosearch).getVisibility() == View.GONE));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("qsE", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_text)).getText().toString());
        assertTrue(waitFor(() -> { try { return moneyOf(me) == 5; } catch (Exception e) { return false; } }));
    }
}
