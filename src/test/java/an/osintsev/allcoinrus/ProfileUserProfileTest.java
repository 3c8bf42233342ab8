/*
 * Opens UserProfile for a prepared user as a different signed-in user and checks the fields,
 * badges and counters it shows, then follows each button to the activity it starts. One review is
 * saved through the SaveReportUser cloud function before the screen opens, so the review count and
 * average come from the server. The static profile helper builds the launch intent and is also
 * used by ProfileStaffTest. A second test opens the screen with no one signed in and expects it to
 * finish.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileUserProfileTest {

    @After
    public void tearDown() {
        signOut();
    }

    /**
     * Only the Uid extra picks the user; the first test passes an empty name and still expects
     * Пётр, so the shown name comes from the server.
     */
    static Intent profile(String uid, String name) {
        return new Intent().putExtra("an.osintsev.allcoinrus.Uid", uid)
                .putExtra("an.osintsev.allcoinrus.username", name).putExtra("an.osintsev.allcoinrus.foto", "");
    }

    /** A user's profile shows their data, badges and counts, and opens their haves and reviews. */
    @Test
    public void showsAUsersProfileAndOpensTheirLists() throws Exception {
        String target = uid("prof"), reviewer = uid("rev");
        user(target, new JSONObject().put("displayname", "Пётр").put("city", "Тверь").put("status", 7).put("strike", 1));
        user(reviewer, new JSONObject().put("displayname", "Анна"));
        // One review with Raiting 4 makes the expected Отзывы(1) and an average of 4.0.
        call("SaveReportUser", new JSONObject().put("UID", target).put("FromID", reviewer).put("Raiting", 4).put("report", "ok"));
        // The reviewer, not the target, is signed in, so this is someone else's profile and
        // butedit is expected hidden.
        signIn(reviewer, "anna@example.com");

        UserProfile activity = Robolectric.buildActivity(UserProfile.class, profile(target, "")).setup().get();
        TextView city = activity.findViewById(R.id.cityuser);
        // The city view becomes visible only once the server data has arrived, so every check
        // below waits on it.
        waitFor(() -> city.getVisibility() == View.VISIBLE);

        assertEquals("Тверь", city.getText().toString());
        assertEquals("Пётр", ((TextView) activity.findViewById(R.id.message_name_profile)).getText().toString());
        assertEquals("Отзывы(1)", ((TextView) activity.findViewById(R.id.report)).getText().toString());
        assertEquals("4.0", ((TextView) activity.findViewById(R.id.report2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status).getVisibility());
        // With strike 1 the yellow card shows and the red one stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yellowcard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.redcard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.butedit).getVisibility());

        Button have = activity.findViewById(R.id.buthave);
        // The target has no Have rows, so the count reads 0.
        assertEquals("Есть(0)", have.getText().toString());
        have.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WantUserActivity.class.getName(), next.getComponent().getClassName());
        // The lists take the user under the key uID, a different spelling from the Uid key that
        // opened the profile.
        assertEquals(target, next.getStringExtra("an.osintsev.allcoinrus.uID"));

        activity.findViewById(R.id.report).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RaitingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(target, next.getStringExtra("an.osintsev.allcoinrus.uID"));

        // The mail icon passes the target as youUnId, the city passes its text as cur_city, and
        // butchange opens ExchangeActivity.
        activity.findViewById(R.id.iconemail).performClick();
        assertEquals(target, shadowOf(activity).getNextStartedActivity().getStringExtra("an.osintsev.allcoinrus.youUnId"));
        city.performClick();
        assertEquals("Тверь", shadowOf(activity).getNextStartedActivity().getStringExtra("an.osintsev.allcoinrus.cur_city"));
        activity.findViewById(R.id.butchange).performClick();
        assertEquals(ExchangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed out, the profile closes instead of crashing in GetUserInfo. */
    @Test
    public void signedOutTheProfileCloses() {
        // Nothing signs in here and tearDown cleared the user properties, so setup must end with
        // the screen finishing rather than an exception.
        UserProfile activity = Robolectric.buildActivity(UserProfile.class, profile("someone", "x")).setup().get();
        assertTrue(activity.isFinishing());
    }
}
