/*
 * Opens WantActivity for coin 4 with the extras the coin card passes, and checks that its holder
 * list shows wantB. Pressing the fab then adds the signed-in wantA as a holder: the list grows to
 * 2, the result is RESULT_OK, and the server's have count is 1. Pressing it again removes wantA,
 * taking the list back to 1 and the count to 0. The counts come from the server call
 * GetUserCountWantHaveBuy, so both the screen and the stored rows are checked.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** WantActivity, as the coin card starts it: who has the coin, and adding and removing oneself. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeWantTest {

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void listsHoldersAndAddsAndRemovesMe() throws Exception {
        String other = user("wantB", 0, false);
        add("Have", other, 4, "1 копейка");
        String me = user("wantA", 0, false);
        signIn(me, null, "wantA");

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WantActivity.class)
                .putExtra("an.osintsev.allcoinrus.id_monet", 4)
                .putExtra("an.osintsev.allcoinrus.id_general", 0)
                .putExtra("an.osintsev.allcoinrus.type", 0)
                .putExtra("an.osintsev.allcoinrus.strrevers", "r4")
                .putExtra("an.osintsev.allcoinrus.stravers", "a4")
                .putExtra("an.osintsev.allcoinrus.info_year", "1924")
                .putExtra("an.osintsev.allcoinrus.info_name", "1 копейка")
                .putExtra("an.osintsev.allcoinrus.price", 5f);
        ActivityController<WantActivity> c = Robolectric.buildActivity(WantActivity.class, intent).setup();
        WantActivity a = c.get();
        ListView list = a.findViewById(R.id.list_of_want);
        // Only wantB has coin 4 at this point, so the list settles at one row.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.message_text);
        assertEquals("wantB", name.getText().toString());

        // MyCode.button_pressed is static and shared across activities and tests, so it is reset
        // to 0 before each fab click.
        MyCode.button_pressed = 0;
        a.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // RESULT_OK is already set after the add, so the starting screen is told of the change.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, call("GetUserCountWantHaveBuy", "{\"UID\":\"" + me + "\"}").getJSONObject("result").getInt("have"));

        MyCode.button_pressed = 0;
        // The same fab toggles: with wantA already listed, this click removes the entry.
        a.findViewById(R.id.fab).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(0, call("GetUserCountWantHaveBuy", "{\"UID\":\"" + me + "\"}").getJSONObject("result").getInt("have"));
    }
}
