/*
 * Runs ExchangeActivity against the backend used by TestSupport, with users and their Have/Want
 * coins created through its helpers. The give list holds coins the signed-in user has and the
 * other user wants; the take list holds coins the other user has and the signed-in user wants.
 * o_pusto first starts a deal, which shows the check boxes, and a second press with coins ticked
 * asks for confirmation and sends the proposal as a PrivateMessage. The first test also opens that
 * message as the receiver, then adds a blacklist entry and checks that a second proposal is
 * refused. The second test checks that a subscriber can tick a coin of another collection.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * ExchangeActivity, as a profile or the chat starts it: pick coins on both sides and send the
 * proposal by private message; coins of other collections need the extended subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    @After
    public void tearDown() {
        // Signs out through TestSupport after each test, so the next test starts with no user.
        signOut();
    }

    private static void tick(ListView list, int row) {
        // Gets a new row view from the adapter and clicks its checkMonet box, instead of searching
        // the list's shown children.
        list.getAdapter().getView(row, null, list).findViewById(R.id.checkMonet).performClick();
    }

    /** In a started deal: ticks the first coin on both sides and confirms the proposal. */
    private static void propose(ExchangeActivity a) {
        tick(a.findViewById(R.id.list_of_give), 0);
        tick(a.findViewById(R.id.list_of_take), 0);
        // Resets the shared static MyCode.button_pressed to 0 before the click, so each proposal
        // starts from the same value whatever ran before.
        MyCode.button_pressed = 0;
        a.findViewById(R.id.o_pusto).performClick();
        // The proposal is sent only once the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void picksCoinsAndSendsTheProposal() throws Exception {
        // The third argument to user() is false here, so neither user has the extended
        // subscription.
        String other = user("exB", 0, false);
        add("Have", other, 8, "1 рубль");
        add("Have", other, 100005, "5 евро");
        add("Want", other, 7, "10 копеек");
        String me = user("exA", 0, false);
        add("Have", me, 7, "10 копеек");
        add("Want", me, 8, "1 рубль");
        add("Want", me, 100005, "5 евро");
        signIn(me, null, "exA");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)
                .putExtra("an.osintsev.allcoinrus.nameuser", "exB")
                .putExtra("an.osintsev.allcoinrus.useruID", other)
                .putExtra("an.osintsev.allcoinrus.fotouser", "");
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        ListView give = a.findViewById(R.id.list_of_give);
        ListView take = a.findViewById(R.id.list_of_take);
        // Give holds one coin (7, which the other user wants); take holds two (8 and 100005, which
        // the other user has and this user wants).
        assertTrue(waitFor(() -> give.getAdapter().getCount() == 1 && take.getAdapter().getCount() == 2));
        assertEquals("10 копеек", ((TextView) give.getAdapter().getView(0, null, give).findViewById(R.id.info_name)).getText().toString());

        a.findViewById(R.id.o_pusto).performClick();      // start a deal: the boxes show
        tick(take, 1);                                     // another collection, no subscription
        // Ticking 100005, which belongs to another collection, shows the msg_Extanded dialog
        // instead of selecting it, so only coin 8 is offered.
        assertEquals(a.getString(R.string.msg_Extanded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        propose(a);
        // Sending the proposal finishes the activity.
        assertTrue(waitFor(a::isFinishing));

        String where = java.net.URLEncoder.encode("{\"id_from\":\"" + me + "\"}", "UTF-8");
        // Looks up the message that the signed-in user just sent.
        JSONObject pm = rest("GET", "classes/PrivateMessage?where=" + where, null).getJSONArray("results").getJSONObject(0);
        assertEquals(other, pm.getString("id_to"));
        assertEquals(2, pm.getInt("type"));
        // The sender gives coin 7 and takes coin 8, written as "my=7;you=8;"; youid holds the same
        // deal from the receiver's side.
        assertEquals("my=7;you=8;", pm.getString("myid"));
        assertEquals("you=7;my=8;", pm.getString("youid"));

        // the receiver finds it in Контакты and opens it
        signIn(other, null, "exB");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mContacts));
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = contacts.findViewById(R.id.list_of_messages);
        // The receiver's contacts show one conversation, and clicking its line opens the private
        // chat.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.line).performClick();
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.list_of_messages);
        assertTrue(waitFor(() -> messages.getAdapter().getCount() == 1));
        // The proposal appears as the chat's only message, with its fotourl view visible.
        assertEquals(View.VISIBLE, messages.getAdapter().getView(0, null, messages).findViewById(R.id.fotourl).getVisibility());

        // a sender on the receiver's blacklist is refused
        create("BlackList", new JSONObject().put("from", other).put("to", me));
        signIn(me, null, "exA");
        ExchangeActivity again = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        ListView give2 = again.findViewById(R.id.list_of_give);
        ListView take2 = again.findViewById(R.id.list_of_take);
        // The same lists load again before the second deal is started.
        assertTrue(waitFor(() -> give2.getAdapter().getCount() == 1 && take2.getAdapter().getCount() == 2));
        again.findViewById(R.id.o_pusto).performClick();
        propose(again);
        // Sending to a user who blacklisted the sender shows this toast.
        assertTrue(waitFor(() -> "Пользователь добавил вас в чёрный список".equals(ShadowToast.getTextOfLatestToast())));
        // Still only one message from the sender, so the refused proposal was not stored.
        assertEquals(1, find("PrivateMessage", new JSONObject().put("id_from", me)).length());
    }

    @Test
    public void subscriberPicksCoinsOfOtherCollections() throws Exception {
        String other = user("exD", 0, false);
        add("Have", other, 100005, "5 евро");
        add("Want", other, 7, "10 копеек");
        // Passing true to user() makes this user a subscriber.
        String me = user("exC", 0, true);
        add("Have", me, 7, "10 копеек");
        add("Want", me, 100005, "5 евро");
        signIn(me, null, "exC");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)
                .putExtra("an.osintsev.allcoinrus.nameuser", "exD")
                .putExtra("an.osintsev.allcoinrus.useruID", other)
                .putExtra("an.osintsev.allcoinrus.fotouser", "");
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        ListView give = a.findViewById(R.id.list_of_give);
        ListView take = a.findViewById(R.id.list_of_take);
        // Each list has one coin here: give has 7, and take has 100005 from the other collection.
        assertTrue(waitFor(() -> give.getAdapter().getCount() == 1 && take.getAdapter().getCount() == 1));
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);   // the subscription answer too

        a.findViewById(R.id.o_pusto).performClick();
        tick(take, 0);
        // The box stays checked because the subscriber may pick a coin of another collection.
        assertTrue(((android.widget.CheckBox) take.getAdapter().getView(0, null, take).findViewById(R.id.checkMonet)).isChecked());
    }
}
