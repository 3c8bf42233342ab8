/*
 * Tests of the screen that credits coins to a user. An admin session credits 25 coins, and then
 * the user's own session sees 25 in the shop and one history row for the transfer. A session
 * without admin rights is refused with a toast, the screen stays open and the balance stays 0.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyingAdminTest {

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    /**
     * Opens the credit screen for uid, passing type 0 and the sender label as extras, types the
     * coin count and presses OK. It returns at once without waiting, so callers must wait on
     * finishing or on a toast themselves.
     */
    private AddZolotoActivity credit(String uid, String coins) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddZolotoActivity.class)
                .putExtra("an.osintsev.allcoinrus.name_user", "Покупатель")
                .putExtra("an.osintsev.allcoinrus.uID", uid)
                .putExtra("an.osintsev.allcoinrus.from_name", "Админ(admin@allcoinrus.local)")
                .putExtra("an.osintsev.allcoinrus.type", 0);
        AddZolotoActivity activity = Robolectric.buildActivity(AddZolotoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.e_zoloto)).setText(coins);
        activity.findViewById(R.id.com_ok).performClick();
        return activity;
    }

    @Test
    public void adminCreditsCoinsAndTheUserSeesBalanceAndHistory() throws Exception {
        String uid = TestSupport.uid("buy");
        TestSupport.signIn("admin", "admin@allcoinrus.local");
        AddZolotoActivity activity = credit(uid, "25");
        // The screen closes itself after a successful credit, so finishing shows that the write is
        // done.
        TestSupport.waitFor(activity::isFinishing);

        TestSupport.signIn(uid, "user@allcoinrus.local");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        TextView money = shop.findViewById(R.id.textmoney);
        TestSupport.waitFor(() -> money.getText().toString().equals("25"));
        shop.ClickHistory(null);
        HistoryShopActivity history = Robolectric.buildActivity(HistoryShopActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.list_of_city);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The amount is shown with a leading plus, so a credit of 25 reads "+25".
        assertEquals("+25", ((TextView) row.findViewById(R.id.price_text)).getText().toString());
        assertEquals(history.getString(R.string.transfer), ((TextView) row.findViewById(R.id.caption_text)).getText().toString());
    }

    @Test
    public void aUserWhoIsNoAdminCannotCredit() throws Exception {
        String uid = TestSupport.uid("buy");
        // A second fresh uid, which is neither the target nor admin, is signed in, so the credit
        // is refused.
        TestSupport.signIn(TestSupport.uid("buy"), "user@allcoinrus.local");
        AddZolotoActivity activity = credit(uid, "25");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Нет прав администратора", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, TestSupport.moneyOf(uid));
    }
}
