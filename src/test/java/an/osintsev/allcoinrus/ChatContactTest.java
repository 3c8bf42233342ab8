/*
 * Tests the contact screens of the chat. Before each test two users are made, the first is signed
 * in, and a SendPM call from the second to the first gives the signed-in user one contact row.
 * Helpers open a screen and wait for its list to fill, build its first row, and drive the
 * long-press action dialog and its confirmation. The tests then check the screens and, through
 * find, the stored Contact, BlackList and Complain records.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.call;
import static an.osintsev.allcoinrus.TestSupport.find;
import static an.osintsev.allcoinrus.TestSupport.signIn;
import static an.osintsev.allcoinrus.TestSupport.user;
import static an.osintsev.allcoinrus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatContactTest {

    private String me;
    private String you;

    @Before
    public void users() throws Exception {
        me = user("Иван", "Тула");
        you = user("Пётр", "Орёл");
        signIn(me, null, "Иван");
        // This is Пётр's message to Иван. The first test expects the contact row's name and last
        // text to come from it.
        call("SendPM", new JSONObject().put("id_user", you).put("id_need_user", me)
                .put("messageText", "Привет").put("statusText", "Привет").put("type", 0).put("user", 0));
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Returns only once the adapter holds a row, since the list loads in the background.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = a.findViewById(R.id.list_of_messages);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        return a;
    }

    /**
     * Builds the position-0 view fresh from the adapter, so each call reflects the adapter's
     * current data.
     */
    private static View row(Activity a) {
        ListView list = a.findViewById(R.id.list_of_messages);
        return list.getAdapter().getView(0, null, list);
    }

    /** Long press on the first row, then item "which" of the action list. */
    private static void action(Activity a, int which) {
        // The long press on the row's line view shows an AlertDialog of actions. As the tests
        // show, item 1 blacklists, item 2 complains and item 3 deletes the contact.
        row(a).findViewById(R.id.line).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
    }

    private static void yes() {
        MyCode.button_pressed = 0;
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsContactsAndOpensAChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mContacts));
        Intent started = shadowOf(main).getNextStartedActivity();
        ContactActivity contacts = open(ContactActivity.class, started);
        assertEquals("Пётр", ((TextView) row(contacts).findViewById(R.id.message_text)).getText().toString());
        assertEquals("Привет", ((TextView) row(contacts).findViewById(R.id.message_user)).getText().toString());
        row(contacts).findViewById(R.id.line).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(you, chat.getStringExtra("an.osintsev.allcoinrus.youUnId"));
        // The chat is opened with contact status 1. After the chat is left, the stored Contact is
        // expected to have status 0.
        assertEquals(1, chat.getIntExtra("an.osintsev.allcoinrus.contact_status", 0));
        // leaving the opened chat marks the contact read
        // (once its history has loaded, so no load of it is left running after the test)
        ActivityController<PrivateChatActivity> opened = Robolectric.buildActivity(PrivateChatActivity.class, chat).setup();
        assertTrue(waitFor(() -> opened.get().findViewById(R.id.doloadmsg).getVisibility() == View.GONE));
        opened.get().onBackPressed();
        // Taking the activity through pause, stop and destroy ends its lifecycle before the stored
        // status is checked.
        opened.pause().stop().destroy();
        JSONObject contact = new JSONObject().put("id_from", me).put("status", 0);
        // A find that throws counts as not yet true, so the poll keeps waiting instead of failing
        // the test.
        assertTrue(waitFor(() -> { try { return find("Contact", contact).length() == 1; } catch (Exception e) { return false; } }));
    }

    @Test
    public void blacklistsAndUnblocksAContact() throws Exception {
        ContactActivity contacts = open(ContactActivity.class, new Intent());
        action(contacts, 1);
        yes();
        // The row's blacklist marker is expected to become visible once the confirmed blacklisting
        // is done.
        assertTrue(waitFor(() -> row(contacts).findViewById(R.id.blacklist).getVisibility() == View.VISIBLE));

        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.mblacklist));
        ContactActivity3 blacklist = open(ContactActivity3.class, shadowOf(contacts).getNextStartedActivity());
        // In ContactActivity3 the long press leads straight to the confirmation, with no action
        // list before it.
        row(blacklist).findViewById(R.id.line).performLongClick();
        yes();
        ListView list = blacklist.findViewById(R.id.list_of_messages);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
        // After the unblock, no BlackList record from the signed-in user is expected to remain.
        assertEquals(0, find("BlackList", new JSONObject().put("from", me)).length());
    }

    @Test
    public void deletesAContact() throws Exception {
        ContactActivity contacts = open(ContactActivity.class, new Intent());
        action(contacts, 3);
        yes();
        ListView list = contacts.findViewById(R.id.list_of_messages);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals(0, find("Contact", new JSONObject().put("id_from", me)).length());
    }

    @Test
    public void complainsAboutAUser() throws Exception {
        ContactActivity contacts = open(ContactActivity.class, new Intent());
        action(contacts, 2);
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        AddComplain complain = Robolectric.buildActivity(AddComplain.class, intent).setup().get();
        assertEquals("Пётр", ((TextView) complain.findViewById(R.id.name_complain)).getText().toString());
        ((EditText) complain.findViewById(R.id.text_complain)).setText("Спам в сообщениях");
        MyCode.button_pressed = 0;
        complain.findViewById(R.id.butComplain).performClick();
        // The complaint is sent in the background, and the screen is expected to finish once that
        // is done.
        assertTrue(waitFor(complain::isFinishing));
        // The complaint is stored under the user complained about (UID), with its author in
        // FromID.
        JSONObject saved = find("Complain", new JSONObject().put("UID", you)).getJSONObject(0);
        assertEquals(me, saved.getString("FromID"));
        assertEquals("Спам в сообщениях", saved.getString("messageText"));
    }
}
