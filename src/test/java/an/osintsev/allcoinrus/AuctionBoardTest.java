/*
 * Robolectric tests run the auction board screens end to end against a store that TestSupport
 * helpers seed and query. Each test clears the Auction, AuctionChat, Draw and DrawUser collections
 * first and signs out afterwards. Tests seed notices with notice(), sign in as a user, and build
 * each next screen from the intent the previous one started. They wait on UI conditions because
 * the screens load through background callbacks. Assertions check both what the screens show and
 * the stored records.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AuctionBoardTest {

    @Before
    public void setUp() throws Exception {
        // Starting from empty collections makes counts such as "== 2" depend only on what the test
        // creates.
        purge("Auction", "AuctionChat", "Draw", "DrawUser");
    }

    @After
    public void tearDown() {
        // Signing out keeps each test's user set only by its own signIn.
        signOut();
    }

    /**
     * Stores a notice and returns the id that create gives back, which later feeds get and the ID
     * extra. The author name is "Автор " plus uid. uid and title are pasted into the JSON
     * unescaped, so they must not contain quotes or backslashes. Both times are set to the same
     * current millisecond.
     */
    private static String notice(String uid, String title, int app, int status) throws Exception {
        long now = System.currentTimeMillis();
        return create("Auction", "{\"messageUid\":\"" + uid + "\",\"messageUser\":\"Автор " + uid + "\",\"messageFoto\":\"\",\"mainText\":\"" + title
                + "\",\"descriptionText\":\"кратко\",\"messageText\":\"подробно\",\"app\":" + app + ",\"type\":0,\"chat\":true,\"status\":" + status
                + ",\"lastMessage\":\"\",\"eye\":0,\"foto1\":\"\",\"foto2\":\"\",\"foto3\":\"\",\"createTime\":" + now + ",\"updateTime\":" + now + "}");
    }

    /**
     * Renders every row through the adapter and joins the tMainText texts with ';'. One string
     * comparison then checks count, order and text, and an empty list gives "".
     */
    private static String rowTitles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tMainText)).getText()).append(';');
        }
        return s.toString();
    }


    /**
     * Three notices are seeded, two active and one with status 2. The first wait expects 2 rows,
     * so the status 2 notice stays out of the default view.
     */
    @Test
    public void showsNoticesByTypeAndTheArchive() throws Exception {
        notice("a1", "Продам рубль", 0, 0);
        notice("a1", "Куплю копейку", 1, 0);
        notice("a1", "Старое", 1, 2);
        signIn("reader", "reader@allcoinrus.local", "User reader");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the board from the main menu so the menu route is covered too.
        shadowOf(main).clickMenuItem(R.id.mAuction);
        AuctionActivity a = Robolectric.buildActivity(AuctionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = a.findViewById(R.id.list_of_announcement);
        waitFor(() -> list.getAdapter().getCount() == 2);
        TabLayout tabs = a.findViewById(R.id.zagolovok);
        // Tab 2 leaves only the app 1 notice, and tab 7 only the status 2 one.
        tabs.getTabAt(2).select();
        assertEquals("Куплю копейку;", rowTitles(list));
        tabs.getTabAt(7).select();
        assertEquals("Старое;", rowTitles(list));
    }

    /**
     * A reader who is not the author opens a notice. The view counter reads 1 after this single
     * visit, and the edit button stays hidden. The author photo leads to UserProfile with the
     * author's uid.
     */
    @Test
    public void opensANoticeAndItsAuthor() throws Exception {
        notice("author1", "Продам полтину", 0, 0);
        signIn("reader", "reader@allcoinrus.local", "User reader");
        AuctionActivity a = Robolectric.buildActivity(AuctionActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.list_of_announcement);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        final InfoAuctionActivity info = Robolectric.buildActivity(InfoAuctionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) info.findViewById(R.id.tMainText)).getText().length() > 0);
        assertEquals("Продам полтину", ((TextView) info.findViewById(R.id.tMainText)).getText().toString());
        assertEquals("подробно", ((TextView) info.findViewById(R.id.tText)).getText().toString());
        assertEquals("1", ((TextView) info.findViewById(R.id.texteye)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.butedite).getVisibility());
        info.findViewById(R.id.foto).performClick();
        Intent profile = shadowOf(info).getNextStartedActivity();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("author1", profile.getStringExtra("an.osintsev.allcoinrus.Uid"));
    }

    /**
     * The user starts with 600. The bold (paid) button opens the form with typeauction 1, and
     * spinner item 2 is saved as app 2. The balance drops to 100, so this notice cost 600 - 100 =
     * 500.
     */
    @Test
    public void placesAPaidNoticeAndIsRefusedWithoutTheCoins() throws Exception {
        money("payer", 600);
        signIn("payer", "payer@allcoinrus.local", "User payer");
        final QueryAuctionActivity q = Robolectric.buildActivity(QueryAuctionActivity.class).setup().get();
        waitFor(() -> q.findViewById(R.id.buy_bold).getVisibility() == View.VISIBLE);
        assertEquals("600", ((TextView) q.findViewById(R.id.textmoney)).getText().toString());
        q.findViewById(R.id.buy_bold).performClick();
        Intent add = shadowOf(q).getNextStartedActivity();
        assertEquals(1, add.getIntExtra("an.osintsev.allcoinrus.typeauction", -1));
        final AddAuctionActivity form = Robolectric.buildActivity(AddAuctionActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.Main)).setText("Выделенное");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        form.findViewById(R.id.okcollection).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONArray placed = find("Auction", "{\"mainText\":\"Выделенное\"}");
        assertEquals(1, placed.getJSONObject(0).getInt("type"));
        assertEquals(2, placed.getJSONObject(0).getInt("app"));
        assertEquals(100, moneyOf("payer"));

        // 100 left: the screen offers the top-up instead of the form, and the server refuses the form's save.
        final QueryAuctionActivity q2 = Robolectric.buildActivity(QueryAuctionActivity.class).setup().get();
        waitFor(() -> q2.findViewById(R.id.buy_normal).getVisibility() == View.VISIBLE);
        q2.findViewById(R.id.buy_normal).performClick();
        // With 100 left, the normal button starts no screen and shows a dialog instead.
        assertNull(shadowOf(q2).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Reuses the earlier intent with typeauction 0 to reach the form directly. The server
        // refuses: a msg_errornomonet toast, no stored notice, and the balance still 100.
        final AddAuctionActivity form2 = Robolectric.buildActivity(AddAuctionActivity.class, add.putExtra("an.osintsev.allcoinrus.typeauction", 0)).setup().get();
        ((EditText) form2.findViewById(R.id.Main)).setText("Без денег");
        form2.findViewById(R.id.okcollection).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals(form2.getString(R.string.msg_errornomonet)));
        assertEquals(0, find("Auction", "{\"mainText\":\"Без денег\"}").length());
        assertEquals(100, moneyOf("payer"));
    }

    /**
     * The author's own notice shows the edit button. The editor starts with the old title, and
     * spinner item 3 is saved as app 3.
     */
    @Test
    public void editsOnesNotice() throws Exception {
        String id = notice("owner", "Было", 0, 0);
        signIn("owner", "owner@allcoinrus.local", "User owner");
        final InfoAuctionActivity info = Robolectric.buildActivity(InfoAuctionActivity.class,
                new Intent().putExtra("an.osintsev.allcoinrus.ID", id)).setup().get();
        waitFor(() -> info.findViewById(R.id.butedite).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.butedite).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        final EditAuctionActivity e = Robolectric.buildActivity(EditAuctionActivity.class, edit).setup().get();
        assertEquals("Было", ((EditText) e.findViewById(R.id.Main)).getText().toString());
        ((EditText) e.findViewById(R.id.Main)).setText("Стало");
        ((Spinner) e.findViewById(R.id.spinner)).setSelection(3);
        e.findViewById(R.id.okcollection).performClick();
        waitFor(e::isFinishing);
        assertEquals(3, get("Auction", id).getInt("app"));
        // The editor's result is handed to info by hand; the wait then shows info reloading the
        // notice with the new title.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> ((TextView) info.findViewById(R.id.tMainText)).getText().toString().equals("Стало"));
    }

    // Main menu → board → the notice → its chat, as the signed-in user.
    private static ChatAuction openChat(String uid) throws Exception {
        // The board must hold exactly one notice, since the wait expects a count of 1 and row 0 is
        // opened.
        signIn(uid, uid + "@allcoinrus.local", "User " + uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mAuction);
        AuctionActivity board = Robolectric.buildActivity(AuctionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = board.findViewById(R.id.list_of_announcement);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        InfoAuctionActivity info = Robolectric.buildActivity(InfoAuctionActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        // the notice (with its author, whom the chat needs) and the chat count load apart
        waitFor(() -> info.findViewById(R.id.textchat).getVisibility() == View.VISIBLE && ((TextView) info.findViewById(R.id.tMainText)).length() > 0);
        info.findViewById(R.id.textchat).performClick();
        return Robolectric.buildActivity(ChatAuction.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    // Each row as "name:text" or "name:[photo]".
    private static String messages(ChatAuction chat) {
        ListView list = chat.findViewById(R.id.list_of_messages);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.message_user)).getText()).append(':')
                    .append(row.findViewById(R.id.fotourl).getVisibility() == View.VISIBLE ? "[photo]" : ((TextView) row.findViewById(R.id.message_text)).getText()).append(';');
        }
        return s.toString();
    }

    /**
     * The storage property points uploads at a temp directory. The first fab tap with empty input
     * adds nothing, which the one-row check proves. The photo comes back as a picker result with a
     * file URI. In the store, the photo message has type 1 and text starting "file:", and the text
     * message has type 0 and keeps the sender's email. The author then sees both messages, and the
     * reply is stored with user 1.
     */
    @Test
    public void chatsAboutANoticeWithTextAndAPhoto() throws Exception {
        String id = notice("owner", "Обсудим", 0, 0);
        File dir = Files.createTempDirectory("auc-storage").toFile();
        System.setProperty("allcoinrus.storage.dir", dir.getPath());
        final ChatAuction chat = openChat("buyer");
        chat.findViewById(R.id.fab).performClick();
        ((EditText) chat.findViewById(R.id.input)).setText("Сколько?");
        chat.findViewById(R.id.fab).performClick();
        waitFor(() -> messages(chat).equals("User buyer:Сколько?;"));
        File photo = new File(dir, "coin.jpg");
        // Three arbitrary bytes are enough; only the file's presence and URI matter here.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        chat.findViewById(R.id.upfoto).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> messages(chat).equals("User buyer:Сколько?;User buyer:[photo];"));
        assertTrue(find("AuctionChat", "{\"type\":1}").getJSONObject(0).getString("messageText").startsWith("file:"));
        assertEquals("buyer@allcoinrus.local", find("AuctionChat", "{\"type\":0}").getJSONObject(0).getString("messageEmail"));
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());

        final ChatAuction author = openChat("owner");
        waitFor(() -> messages(author).equals("User buyer:Сколько?;User buyer:[photo];"));
        ((EditText) author.findViewById(R.id.input)).setText("Пять тысяч");
        author.findViewById(R.id.fab).performClick();
        waitFor(() -> messages(author).equals("User buyer:Сколько?;User buyer:[photo];User owner:Пять тысяч;"));
        assertEquals(1, find("AuctionChat", "{\"messageText\":\"Пять тысяч\"}").getJSONObject(0).getInt("user"));
        // The property is cleared only if every step above passes.
        System.clearProperty("allcoinrus.storage.dir");
    }

    /**
     * A moderator's long press and confirm set status 2. The admin then finds the notice under tab
     * 7. The admin's long-press dialog is titled delete, and confirming leaves no Auction records.
     */
    @Test
    public void moderatorArchivesAndAdminDeletes() throws Exception {
        String id = notice("a2", "В архив", 0, 0);
        signIn("moder", "moder@allcoinrus.local", "User moder");
        AuctionActivity a = Robolectric.buildActivity(AuctionActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.list_of_announcement);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> get("Auction", id).getInt("status") == 2);

        signIn("admin", "admin@allcoinrus.local", "User admin");
        AuctionActivity b = Robolectric.buildActivity(AuctionActivity.class).setup().get();
        final ListView list2 = b.findViewById(R.id.list_of_announcement);
        final TabLayout tabs = b.findViewById(R.id.zagolovok);
        // Waits until the tab strip is shown before selecting tab 7.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        tabs.getTabAt(7).select();
        assertEquals(1, list2.getAdapter().getCount());
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, 0, 0);
        AlertDialog del = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.delete), shadowOf(del).getTitle().toString());
        del.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find("Auction", "{}").length() == 0);
    }
}
