/*
 * Robolectric tests that walk the prize draw screens against the backend reached through
 * TestSupport. The first test goes from the main menu to the draw list and into one draw,
 * registers a player for its price, is refused a second time for lack of coins, and then sees the
 * player in the registered list. The second test signs in as the draw's author, closes
 * registration and picks a winner from the registered list. Both tests rely on the purge in setUp
 * and the signOut in tearDown, because the sign-in and the collections are shared by every test.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class AuctionDrawTest {

    @Before
    public void setUp() throws Exception {
        // The exact counts asserted later, such as a single DrawUser row, assume these collections
        // hold no rows from earlier tests.
        purge("Auction", "AuctionChat", "Draw", "DrawUser");
    }

    @After
    public void tearDown() {
        // Signing out here keeps one test's user from still being signed in when the next test
        // starts.
        signOut();
    }

    /**
     * Creates a Draw row and returns the result of create, which the tests use as the draw id.
     * messageUid is drawauthor, the same uid the second test signs in with, and that is how that
     * test becomes the author. status starts at 0 and is expected to read 1 after registration
     * closes and 2 after a winner is chosen.
     */
    private static String draw(String title, int price) throws Exception {
        return create("Draw", "{\"mainText\":\"" + title + "\",\"endDateText\":\"до 1 января\",\"messageText\":\"условия\",\"messageUser\":\"Организатор\","
                + "\"typeUser\":0,\"urlUser\":\"\",\"messageUid\":\"drawauthor\",\"status\":0,\"urlShow\":\"\",\"price\":" + price
                + ",\"aproved\":true,\"maxreg\":0,\"foto1\":\"\",\"createTime\":" + System.currentTimeMillis() + "}");
    }

    private static void yes() {
        // Accepts the latest dialog, then drains the main looper so that work posted by the click
        // has run before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void registersForADrawForItsPriceAndSeesTheRegistered() throws Exception {
        draw("Рубль 1921", 100);
        money("player", 150);
        signIn("player", "player@allcoinrus.local", "User player");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mDraws);
        DrawActivity draws = Robolectric.buildActivity(DrawActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = draws.findViewById(R.id.list_of_city);
        // The adapter fills asynchronously, so the test polls until the one draw created above is
        // listed.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        final InfoDrawActivity info = Robolectric.buildActivity(InfoDrawActivity.class, shadowOf(draws).getNextStartedActivity()).setup().get();
        final Button reg = info.findViewById(R.id.butreg);
        waitFor(() -> reg.getVisibility() == View.VISIBLE);
        assertEquals("Рубль 1921", ((TextView) info.findViewById(R.id.tMainText)).getText().toString());
        reg.performClick();
        yes();
        waitFor(() -> find("DrawUser", "{}").length() == 1);
        // A price of 100 taken from a balance of 150 leaves 50.
        assertEquals(50, moneyOf("player"));

        // 50 left: a second registration stops at the top-up offer.
        waitFor(() -> info.currentMoney == 50L);
        reg.performClick();
        yes();
        assertEquals(info.getString(R.string.msg_errornomonet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        info.findViewById(R.id.butuser).performClick();
        RegistredActivity users = Robolectric.buildActivity(RegistredActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        final ListView ulist = users.findViewById(R.id.list_of_city);
        waitFor(() -> ulist.getAdapter().getCount() == 1);
        View row = ulist.getAdapter().getView(0, null, ulist);
        assertEquals("User player", ((TextView) row.findViewById(R.id.message_text)).getText().toString());
        // The player is the first registrant, so the row shows number 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.number_user)).getText().toString());
    }

    @Test
    public void authorClosesTheDrawAndPicksAWinner() throws Exception {
        String id = draw("Полтина", 0);
        // The registration is written straight into DrawUser with number 1 and winner false, so
        // this test needs no player session.
        create("DrawUser", "{\"ID\":\"" + id + "\",\"UID\":\"player\",\"username\":\"Игрок\",\"email\":\"\",\"foto\":\"\",\"date\":1,\"number\":1,\"aproved\":true,\"winner\":false}");
        signIn("drawauthor", "drawauthor@allcoinrus.local", "User drawauthor");
        final InfoDrawActivity info = Robolectric.buildActivity(InfoDrawActivity.class,
                new Intent().putExtra("an.osintsev.allcoinrus.ID", id)).setup().get();
        final Button close = info.findViewById(R.id.butclose);
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        assertEquals("Закрыть регистрацию", close.getText().toString());
        close.performClick();
        yes();
        waitFor(() -> close.getText().toString().equals("Открыть регистрацию"));
        assertEquals(1, get("Draw", id).getInt("status"));
        assertEquals(View.GONE, info.findViewById(R.id.butreg).getVisibility());

        info.findViewById(R.id.butuser).performClick();
        RegistredActivity users = Robolectric.buildActivity(RegistredActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        final ListView ulist = users.findViewById(R.id.list_of_city);
        waitFor(() -> ulist.getAdapter().getCount() == 1);
        // Measuring and laying out the list at 480 by 4000 pixels makes it create its child rows,
        // which getChildAt(0) needs.
        ulist.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        ulist.layout(0, 0, 480, 4000);
        TestSupport.hold(ulist.getChildAt(0).findViewById(R.id.fotouser));
        // Holding the photo must not open another screen; it shows a dialog instead, and the item
        // at index 1 of that dialog is clicked to choose the winner.
        assertNull(shadowOf(users).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> find("DrawUser", "{\"winner\":true}").length() == 1);
        assertEquals(2, get("Draw", id).getInt("status"));
        waitFor(() -> ulist.getAdapter().getView(0, null, ulist).findViewById(R.id.fotowinner).getVisibility() == View.VISIBLE);
    }
}
