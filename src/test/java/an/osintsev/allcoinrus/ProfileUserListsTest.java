/*
 * Checks that each of the six user lists reached from MainActivity's options menu shows one
 * prepared user and opens that user's profile from the row. The user is given a city, a status,
 * the exchange flag, a report count, a rating and seller and advanced dates a month ahead, so the
 * same user is expected in every list. For each menu item the test checks the type extra, builds
 * UserOnlineActivity from that intent, waits for the row, checks its city and the prodavec view,
 * and clicks the photo.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ProfileUserListsTest {

    @After
    public void tearDown() {
        signOut();
    }

    /** The row of the list whose name ends with the given text, or null. */
    static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.message_text)).getText().toString().endsWith(name)) return row;
        }
        return null;
    }

    /** Each list of the main menu (online, status, best, exchange, sellers, advanced) shows the user and opens the profile. */
    @Test
    public void eachUserListOfTheMenuShowsTheUser() throws Exception {
        // The random uid in the name makes the suffix match only this run's user, while users of
        // earlier runs stay on the server.
        String star = uid("star"), name = "Звезда " + star;
        // 30 days is 2,592,000,000 ms, more than the int maximum of 2,147,483,647, so the product
        // starts from a long.
        long month = 30L * 24 * 3600 * 1000;
        user(star, new JSONObject().put("displayname", name).put("city", "Орёл").put("status", 9).put("exchange", true)
                .put("count_report", 100000).put("RealRaiting", 5.0)
                .put("seller", date(System.currentTimeMillis() + month)).put("advanced", date(System.currentTimeMillis() + month)));
        signIn(uid("viewer"), "viewer@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        int[] items = {R.id.mOnline0, R.id.mOnline1, R.id.mOnline2, R.id.mOnline3, R.id.mOnline4, R.id.mOnline5};
        for (int type = 0; type < items.length; type++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[type]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The menu position is expected as the type extra: mOnline0 gives 0 up to mOnline5
            // giving 5; -1 only shows the extra is missing.
            assertEquals(type, intent.getIntExtra("an.osintsev.allcoinrus.type", -1));
            UserOnlineActivity list = Robolectric.buildActivity(UserOnlineActivity.class, intent).setup().get();
            ListView view = list.findViewById(R.id.list_of_city);
            // waitFor keeps no result, so the row is looked up again on the next line once it
            // exists.
            waitFor(() -> row(view, name) != null);
            View row = row(view, name);
            assertEquals("Орёл", ((TextView) row.findViewById(R.id.city_text)).getText().toString());
            // prodavec is expected visible in every list for this user, whose seller date lies a
            // month ahead.
            assertEquals(View.VISIBLE, row.findViewById(R.id.prodavec).getVisibility());

            row.findViewById(R.id.fotouser).performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(UserProfile.class.getName(), open.getComponent().getClassName());
            // The profile is opened by the uid extra, not by the name shown in the row.
            assertEquals(star, open.getStringExtra("an.osintsev.allcoinrus.Uid"));
        }
    }
}
