/*
 * Opens WantUserActivity on the signed-in user's own have list (type 0, uID of wuA). It expects
 * two rows, coin 1 "50 копеек" and coin 2 "1 рубль"; the Want row for coin 3 must not appear.
 * Clicking the first row raises a confirmation dialog, and its positive button removes that coin,
 * leaving "1 рубль" and a RESULT_OK result.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** WantUserActivity, as UserProfile starts it: one user's have list, and removing a coin from one's own. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeWantUserTest {

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void showsOwnHaveListAndRemovesACoin() throws Exception {
        String me = user("wuA", 0, false);
        add("Have", me, 1, "50 копеек");
        add("Have", me, 2, "1 рубль");
        add("Want", me, 3, "1 рубль");
        signIn(me, null, "wuA");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WantUserActivity.class)
                .putExtra("an.osintsev.allcoinrus.type", 0)
                .putExtra("an.osintsev.allcoinrus.nameuser", "wuA")
                .putExtra("an.osintsev.allcoinrus.fotouser", "")
                .putExtra("an.osintsev.allcoinrus.uID", me);
        WantUserActivity a = Robolectric.buildActivity(WantUserActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_of_want);
        // Two rows, not three: only the Have rows are listed.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("50 копеек", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info_name)).getText().toString());

        // The click goes to a freshly inflated row view, so it reaches a listener set on the row
        // itself; a ListView item-click listener would not fire this way.
        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog is the one the row click opened; its positive button confirms the
        // removal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("1 рубль", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info_name)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
