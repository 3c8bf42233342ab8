/*
 * Covers FullMonetActivity, the full card of a coin opened from a section list. openCard loads the
 * shared lists as app start does, opens MonetActivityNew for a section and clicks a row's icon. It
 * then checks that the for-result intent targets FullMonetActivity, builds the card and waits for
 * its fact list. One test seeds Have and Buy marks and checks the button counts against the
 * server's own totals, then the history asset page and the site link. The other sets a picked
 * picture through SetImage and the document picker, opens it full screen and clears it, reading
 * the stored path from the monets table.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CatalogueCardTest {

    @After
    public void signOut() {
        System.clearProperty("allcoinrus.user.uid");
    }

    /**
     * The row index counts within the section's four coins; the card is returned only after its
     * fact adapter exists.
     */
    private FullMonetActivity openCard(int section, int row) throws Exception {
        MyCode.LoadLists(RuntimeEnvironment.getApplication()); // as App does at start
        Intent start = new Intent().putExtra("an.osintsev.allcoinrus.id_general", section);
        MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, start).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
        // Every section used here has exactly four coins, so the wait also serves as a check.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        TestSupport.row(rows, row).findViewById(R.id.iconmonet).performClick();
        // The icon starts the card for a result, so it is read from the for-result queue rather
        // than the plain one.
        Intent toCard = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FullMonetActivity.class.getName(), toCard.getComponent().getClassName());
        FullMonetActivity card = Robolectric.buildActivity(FullMonetActivity.class, toCard).setup().get();
        ListView facts = card.findViewById(R.id.GridMonet);
        assertTrue(TestSupport.waitFor(() -> facts.getAdapter() != null));
        return card;
    }

    @Test
    public void showsACoinWithItsCountsAndHistory() throws Exception {
        String uid = "cat-card-" + System.nanoTime();
        TestSupport.create("Have", "{\"UID\":\"" + uid + "\",\"idMonet\":2}");
        // A second uid (suffix "x") also has the coin, so the have total covers at least two
        // users.
        TestSupport.create("Have", "{\"UID\":\"" + uid + "x\",\"idMonet\":2}");
        TestSupport.create("Buy", "{\"UID\":\"" + uid + "\",\"idMonet\":2}");
        System.setProperty("allcoinrus.user.uid", uid);

        // Section 0, row 2 is coin 2, named "1 рубль".
        FullMonetActivity card = openCard(0, 2);
        ListView facts = card.findViewById(R.id.GridMonet);
        android.widget.TextView name = facts.getAdapter().getView(1, null, facts).findViewById(R.id.StrText);
        assertEquals("1 рубль", name.getText().toString());
        // the counts of every user (earlier runs' marks too), as the server counts them
        org.json.JSONObject counts = TestSupport.call("GetCountWantHaveBuy", "{\"idMonet\":2}").getJSONObject("result");
        // At least 2 rather than exactly 2, since the server total includes marks left by earlier
        // runs.
        assertTrue(counts.getInt("have") >= 2);
        Button have = card.findViewById(R.id.buthave);
        // The counts arrive asynchronously; for a total of 5 the label is the bHaveMonet text
        // followed by "(5)".
        assertTrue(TestSupport.waitFor(() -> have.getText().toString().equals(
                card.getString(R.string.bHaveMonet) + "(" + counts.getInt("have") + ")")));
        assertEquals(card.getString(R.string.bWantMonet) + "(" + counts.getInt("want") + ")", ((Button) card.findViewById(R.id.butwant)).getText().toString());
        assertEquals(card.getString(R.string.bBuyMonet) + "(" + counts.getInt("buy") + ")", ((Button) card.findViewById(R.id.butbyimonet)).getText().toString());

        // coin 2 has a history page
        View history = card.findViewById(R.id.history);
        assertEquals(View.VISIBLE, history.getVisibility());
        card.History_Click(history);
        HistoryActivity page = Robolectric.buildActivity(HistoryActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // The history page path is built from the coin id, here 2.
        assertEquals("file:///android_asset/history/2.html",
                shadowOf((WebView) page.findViewById(R.id.historyview)).getLastLoadedUrl());

        // "Подробнее": the coin's page on the site
        View more = card.findViewById(R.id.butfull);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent view = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.trionclub.ru/rus/coins/2.html", view.getDataString());
    }

    @Test
    public void setsZoomsAndClearsTheOwnPicture() throws Exception {
        // Section 1, row 0 is coin 4, the _id the queries below read.
        FullMonetActivity card = openCard(1, 0);

        // SetImage's first entry opens the picker; the picked file becomes the coin's picture
        card.onClickSet(null);
        ShadowActivity.IntentForResult toSet = shadowOf(card).getNextStartedActivityForResult();
        SetImage set = Robolectric.buildActivity(SetImage.class, toSet.intent).setup().get();
        shadowOf((ListView) set.findViewById(R.id.gvMain)).performItemClick(0);
        // The SetImage result is handed back by hand; choosing entry 0 makes the card start the
        // document picker next.
        shadowOf(card).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        ShadowActivity.IntentForResult toPick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, toPick.intent.getAction());
        File picked = new File(card.getCacheDir(), "coin.gif");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        }
        // Answers the picker with RESULT_OK and the cache file's URI, as a real picker would
        // return a chosen document.
        shadowOf(card).receiveResult(toPick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The card stores the picture path in monets.myhttp asynchronously, so the test waits
        // until that column is no longer empty.
        assertTrue(TestSupport.waitFor(() ->
                !"".equals(TestSupport.dbValue(card, "select myhttp from monets where _id=?", "4"))));

        // the picture opens full screen in the zoomable view
        card.onClick(null);
        Intent toFull = shadowOf(card).getNextStartedActivity();
        String path = TestSupport.dbValue(card, "select myhttp from monets where _id=?", "4");
        // The full-screen view receives the same path that the table holds.
        assertEquals(path, toFull.getStringExtra("an.osintsev.allcoinrus.img"));
        FullImg full = Robolectric.buildActivity(FullImg.class, toFull).setup().get();
        assertTrue(full.findViewById(R.id.imgfull) instanceof TouchImageView);

        // SetImage's second entry clears it
        card.onClickSet(null);
        toSet = shadowOf(card).getNextStartedActivityForResult();
        set = Robolectric.buildActivity(SetImage.class, toSet.intent).setup().get();
        shadowOf((ListView) set.findViewById(R.id.gvMain)).performItemClick(1);
        shadowOf(card).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // Entry 1 of SetImage clears the picture, so the wait ends when myhttp is empty again.
        assertTrue(TestSupport.waitFor(() ->
                "".equals(TestSupport.dbValue(card, "select myhttp from monets where _id=?", "4"))));
    }
}
