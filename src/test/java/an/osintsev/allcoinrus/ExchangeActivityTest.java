package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ExchangeActivity, as a profile or the chat starts it: pick coins on both sides and send the
 * proposal by private message; coins of other collections need the extended subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    @After
    public void tearDown() {
        signOut();
    }

    private static void tick(ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.checkMonet).performClick();
    }

    @Test
    public void picksCoinsAndSendsTheProposal() throws Exception {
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
        assertTrue(waitFor(() -> give.getAdapter().getCount() == 1 && take.getAdapter().getCount() == 2));
        assertEquals("10 копеек", ((TextView) give.getAdapter().getView(0, null, give).findViewById(R.id.info_name)).getText().toString());

        a.findViewById(R.id.o_pusto).performClick();      // start a deal: the boxes show
        tick(take, 1);                                     // another collection, no subscription
        assertEquals(a.getString(R.string.msg_Extanded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tick(give, 0);
        tick(take, 0);
        MyCode.button_pressed = 0;
        a.findViewById(R.id.o_pusto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(a::isFinishing));

        String where = java.net.URLEncoder.encode("{\"id_from\":\"" + me + "\"}", "UTF-8");
        JSONObject pm = rest("GET", "classes/PrivateMessage?where=" + where, null).getJSONArray("results").getJSONObject(0);
        assertEquals(other, pm.getString("id_to"));
        assertEquals(2, pm.getInt("type"));
        assertEquals("my=7;you=8;", pm.getString("myid"));
        assertEquals("you=7;my=8;", pm.getString("youid"));
    }

    @Test
    public void subscriberPicksCoinsOfOtherCollections() throws Exception {
        String other = user("exD", 0, false);
        add("Have", other, 100005, "5 евро");
        add("Want", other, 7, "10 копеек");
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
        assertTrue(waitFor(() -> give.getAdapter().getCount() == 1 && take.getAdapter().getCount() == 1));
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);   // the subscription answer too

        a.findViewById(R.id.o_pusto).performClick();
        tick(take, 0);
        assertTrue(((android.widget.CheckBox) take.getAdapter().getView(0, null, take).findViewById(R.id.checkMonet)).isChecked());
    }
}
