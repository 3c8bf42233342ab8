/*
 * Tests PrivateChatActivity between two users made before each test, with the first one signed in.
 * Messages are put in place through the SendPM call. open() builds the chat with the other user
 * and waits for the history load to end. Each test then acts on the screen or on the stored data
 * and polls the adapter for the result. Per the inline comment, the live subscription follows the
 * history, so tests that expect live changes sleep after opening. The controller is kept in a
 * field so that @After can pause, stop and destroy the chat before signing out.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.call;
import static an.osintsev.allcoinrus.TestSupport.find;
import static an.osintsev.allcoinrus.TestSupport.signIn;
import static an.osintsev.allcoinrus.TestSupport.user;
import static an.osintsev.allcoinrus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatPrivateChatTest {

    private String me;
    private String you;
    private ActivityController<PrivateChatActivity> controller;

    @Before
    public void users() throws Exception {
        me = user("Иван", "Тула");
        you = user("Пётр", "Орёл");
        signIn(me, null, "Иван");
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.signOut();
    }

    private PrivateChatActivity open() throws Exception {
        // The chat is chosen by the other user's id. Name and photo are passed along, and an empty
        // photo string is used here.
        Intent intent = new Intent().putExtra("an.osintsev.allcoinrus.youUnId", you)
                .putExtra("an.osintsev.allcoinrus.youname", "Пётр")
                .putExtra("an.osintsev.allcoinrus.youfoto", "");
        controller = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup();
        PrivateChatActivity chat = controller.get();
        // The doloadmsg view is expected to be hidden once the history has loaded.
        assertTrue(waitFor(() -> chat.findViewById(R.id.doloadmsg).getVisibility() == View.GONE));
        return chat;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_of_messages);
    }

    /** The text of row i as shown. */
    private static String row(Activity a, int i) {
        ListView l = list(a);
        View v = l.getAdapter().getView(i, null, l);
        return ((TextView) v.findViewById(R.id.message_text)).getText().toString();
    }


    /**
     * Sends one text message from one user to another and returns the call's result, so tests can
     * read the new object's id or an error. Checked exceptions are rethrown unchecked.
     */
    private JSONObject pm(String from, String to, String text) {
        try {
            return call("SendPM", new JSONObject().put("id_user", from).put("id_need_user", to)
                    .put("messageText", text).put("statusText", text).put("type", 0).put("user", 0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void showsTheHistory() throws Exception {
        pm(you, me, "Привет");
        pm(me, you, "Здравствуй");
        PrivateChatActivity chat = open();
        // Both directions appear in one history in sending order: Пётр's greeting first, then
        // Иван's reply.
        assertEquals(2, list(chat).getAdapter().getCount());
        assertEquals("Привет", row(chat, 0));
        assertEquals("Здравствуй", row(chat, 1));
    }

    @Test
    public void sendsATextThatComesBackLive() throws Exception {
        PrivateChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.input)).setText("Есть обмен?");
        Thread.sleep(1500); // the LiveQuery subscription is made after the history
        chat.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> list(chat).getAdapter().getCount() == 1));
        assertEquals("Есть обмен?", row(chat, 0));
        // Once the message is sent, the input field is expected to be empty.
        assertEquals("", ((EditText) chat.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void receivesTheOtherUsersMessage() throws Exception {
        PrivateChatActivity chat = open();
        Thread.sleep(1500);
        pm(you, me, "Ответ");
        assertTrue(waitFor(() -> list(chat).getAdapter().getCount() == 1));
        assertEquals("Ответ", row(chat, 0));
    }

    @Test
    public void showsAnEditedMessageLive() throws Exception {
        // The new message's id is read from the call's result, so the REST update below can
        // address that object.
        String id = pm(me, you, "Продаю").getJSONObject("result").getString("objectId");
        PrivateChatActivity chat = open();
        Thread.sleep(1500);
        TestSupport.rest("PUT", "classes/PrivateMessage/" + id, new JSONObject().put("messageText", "Продано"));
        // The edit must replace the shown text in place, without adding a row, so the count stays
        // 1.
        assertTrue(waitFor(() -> row(chat, 0).equals("Продано")));
        assertEquals(1, list(chat).getAdapter().getCount());
    }

    @Test
    public void sendsAPhotoThroughStorage() throws Exception {
        File photo = File.createTempFile("coin", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        PrivateChatActivity chat = open();
        Thread.sleep(1500);
        // The picked photo comes back through onActivityResult with request code 11019 and the
        // file's URI. The stored message text is then expected to be a URL whose file holds the
        // same 3 bytes.
        chat.onActivityResult(11019, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(waitFor(() -> list(chat).getAdapter().getCount() == 1));
        String url = find("PrivateMessage", new JSONObject().put("id_from", me)).getJSONObject(0).getString("messageText");
        assertEquals(3, new File(Uri.parse(url).getPath()).length());
        ListView l = list(chat);
        assertEquals(View.VISIBLE, l.getAdapter().getView(0, null, l).findViewById(R.id.fotourl).getVisibility());
    }

    @Test
    public void deletesOwnMessage() throws Exception {
        pm(me, you, "Ошибся");
        PrivateChatActivity chat = open();
        ListView l = list(chat);
        // A long press on the photo of one's own message brings up a dialog, and its positive
        // button confirms the delete.
        l.getAdapter().getView(0, null, l).findViewById(R.id.fotouser).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> l.getAdapter().getCount() == 0));
        assertEquals(0, find("PrivateMessage", new JSONObject().put("id_from", me)).length());
    }

    @Test
    public void holdingOwnPhotoMessageOpensOnlyTheHeldAction() throws Exception {
        // This is a type-1 message whose text is an image URL, so its row shows the message image
        // (fotourl) as well as the sender photo.
        call("SendPM", new JSONObject().put("id_user", me).put("id_need_user", you)
                .put("messageText", "file:///coin.png").put("statusText", "фото").put("type", 1).put("user", 0));
        PrivateChatActivity chat = open();
        ListView l = list(chat);
        // Measuring and laying out the list gives it child views, because getChildAt returns
        // nothing until a layout has run.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 4000);
        // Holding the sender photo must show a dialog and start no activity.
        TestSupport.hold(l.getChildAt(0).findViewById(R.id.fotouser));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Holding the message image must start ImageActivity and nothing else, which the null
        // check after it confirms.
        TestSupport.hold(l.getChildAt(0).findViewById(R.id.fotourl));
        assertEquals(ImageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void addsAndRemovesAFavourite() throws Exception {
        PrivateChatActivity chat = open();
        // Adding a favourite asks for confirmation. Afterwards a WhiteList record from Иван to
        // Пётр is expected, and the button changes to removefavorite.
        chat.findViewById(R.id.addfavorite).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> chat.findViewById(R.id.removefavorite).getVisibility() == View.VISIBLE));
        assertEquals(1, find("WhiteList", new JSONObject().put("from", me).put("to", you)).length());
        MyCode.button_pressed = 0;
        chat.findViewById(R.id.removefavorite).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> chat.findViewById(R.id.addfavorite).getVisibility() == View.VISIBLE));
        assertEquals(0, find("WhiteList", new JSONObject().put("from", me).put("to", you)).length());
    }

    @Test
    public void blacklistedSenderCannotWrite() throws Exception {
        // Пётр blacklists Иван. The chat then hides the input, send and photo buttons, and a
        // message from Иван comes back with an error field.
        call("AddBlackList", new JSONObject().put("from", you).put("to", me));
        PrivateChatActivity chat = open();
        assertEquals(View.GONE, chat.findViewById(R.id.input).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.upfoto).getVisibility());
        assertTrue(pm(me, you, "всё равно").has("error"));
    }
}
