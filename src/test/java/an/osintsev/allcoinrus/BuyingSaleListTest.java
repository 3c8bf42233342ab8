/*
 * Tests the screen that lists one seller's coins for sale, opened for a seller uid with optional
 * answer and private-message extras. It covers a buyer choosing a coin and sending a deal request
 * as a private message, and an offer that is left out while the rest of the list still loads. It
 * also covers the seller accepting a request from the chat, deleting one offer and then all offers
 * by the seller or by an admin, and exporting the list to an Excel file.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class BuyingSaleListTest {

    /**
     * activity and list are set by open and read by each test afterwards.
     */
    private BuyUserActivity activity;
    private ListView list;

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    /**
     * Opens the screen for seller. answer and pm carry the requested coins and the private message
     * id when the screen is reached from a chat, and are empty otherwise. Returns once the list
     * has an adapter.
     */
    private void open(String seller, String answer, String pm) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyUserActivity.class)
                .putExtra("an.osintsev.allcoinrus.fotouser", "")
                .putExtra("an.osintsev.allcoinrus.nameuser", "Продавец")
                .putExtra("an.osintsev.allcoinrus.uID", seller)
                .putExtra("an.osintsev.allcoinrus.answer", answer)
                .putExtra("an.osintsev.allcoinrus.editestring", pm);
        activity = Robolectric.buildActivity(BuyUserActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> {
            // The list is looked up again on each poll, and the field keeps the view found when
            // the adapter appears.
            list = activity.findViewById(R.id.list_of_want);
            return list.getAdapter() != null;
        });
    }

    private void confirm() {
        // Accepts the latest dialog and drains the main looper so the click's posted work runs
        // before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyerPicksCoinsAndSendsABuyRequest() throws Exception {
        String seller = TestSupport.seller(1, 2);
        String buyer = TestSupport.uid("buy");
        TestSupport.signIn(buyer, "buyer@allcoinrus.local");
        open(seller, "", "");
        // The list has two rows, one for each coin number passed to seller.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkMonet).performClick();
        activity.ClickSdelka(null);
        confirm();
        TestSupport.waitFor(activity::isFinishing);
        String pm = TestSupport.find("PrivateMessage", "{\"id_to\":\"" + seller + "\"}").toString();
        // The request reaches the seller as a private message from the buyer, with a youid that
        // starts with me=.
        assertTrue(pm, pm.contains("\"id_from\":\"" + buyer + "\"") && pm.contains("\"youid\":\"me="));
    }

    @Test
    public void anOfferWithoutItsSellerProfileIsLeftOutAndTheListStillLoads() throws Exception {
        String seller = TestSupport.seller(1);
        // This Buy row is written directly instead of through seller, and it must not appear, so
        // the count stays at 1.
        TestSupport.create("Buy", "{\"UID\":\"" + seller + "\",\"idMonet\":2,\"NameMonet\":\"Монета 2\",\"Price\":102}");
        TestSupport.signIn(TestSupport.uid("buy"), "buyer@allcoinrus.local");
        open(seller, "", "");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sellerAcceptsTheRequestFromTheChat() throws Exception {
        String seller = TestSupport.seller(1, 2);
        String pm = TestSupport.call("SendPMBuy", "{\"id_user\":\"b\",\"id_need_user\":\"" + seller
                + "\",\"str1\":\"Монета 2\",\"youid\":\"me=2;\",\"statusText\":\"Сделка\"}")
                .toString().replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
        TestSupport.signIn(seller, "seller@allcoinrus.local");
        // answer me=2; limits the list to coin 2, the coin named in the message.
        open(seller, "me=2;", pm);
        assertEquals(1, list.getAdapter().getCount()); // only the requested coin
        activity.ClickSdelka(null);
        confirm();
        TestSupport.waitFor(activity::isFinishing);
        // Accepting the deal sets type_to to 6 on the same private message.
        assertTrue(TestSupport.find("PrivateMessage", "{\"objectId\":\"" + pm + "\"}").toString().contains("\"type_to\":6"));
    }

    @Test
    public void sellerDeletesOneOfferThenAll() throws Exception {
        String seller = TestSupport.seller(1, 2, 3);
        TestSupport.signIn(seller, "seller@allcoinrus.local");
        open(seller, "", "");
        // A long press on the first row's line asks to delete that offer, and confirming it leaves
        // two of the three offers.
        list.getAdapter().getView(0, null, list).findViewById(R.id.line).performLongClick();
        confirm();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The static button_pressed is reset before the menu action so that a value left by
        // another test does not carry over.
        MyCode.button_pressed = 0;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.alldelete));
        confirm();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, TestSupport.find("Buy", "{\"UID\":\"" + seller + "\"}").length());
    }

    @Test
    public void adminDeletesAllOfAUsersOffers() throws Exception {
        String seller = TestSupport.seller(1, 2);
        // The admin is not the seller but can still delete all of that seller's offers.
        TestSupport.signIn("admin", "admin@allcoinrus.local");
        open(seller, "", "");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.alldelete));
        confirm();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, TestSupport.find("Buy", "{\"UID\":\"" + seller + "\"}").length());
    }

    @Test
    public void exportsTheSaleListToExcel() throws Exception {
        String seller = TestSupport.seller(1, 2);
        TestSupport.signIn(TestSupport.uid("buy"), "buyer@allcoinrus.local");
        open(seller, "", "");
        assertEquals("Продажа", activity.getTitle().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.wantexcel));
        // The export asks the system to create a document and then waits for its result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertTrue(pick.getStringExtra(Intent.EXTRA_TITLE).matches("Продажа_\\d+_\\d+_\\d{4}\\.xls"));
        Uri doc = Uri.parse("content://documents/sale.xls");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The content resolver is given streams for the picked URI, and the output stream captures
        // the file written after the result.
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(new byte[0]));
        shadowOf(activity.getContentResolver()).registerOutputStream(doc, saved);
        shadowOf(activity).receiveResult(pick, BuyUserActivity.RESULT_OK, new Intent().setData(doc));
        Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(saved.toByteArray()));
        assertEquals(3, book.getSheet(0).getRows());
        assertEquals("Монета 1", book.getSheet(0).getCell(0, 2).getContents());
        // a document that cannot be opened for writing: no crash and no "saved" message
        Uri locked = Uri.parse("content://documents/locked.xls");
        // Only an input stream is registered for this URI, so opening it for writing fails.
        // Resetting the toasts makes the check see only toasts raised by this result.
        shadowOf(activity.getContentResolver()).registerInputStream(locked, new ByteArrayInputStream(new byte[0]));
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick, BuyUserActivity.RESULT_OK, new Intent().setData(locked));
        assertNotEquals(activity.getString(R.string.msg_excelsave), ShadowToast.getTextOfLatestToast());
    }
}
