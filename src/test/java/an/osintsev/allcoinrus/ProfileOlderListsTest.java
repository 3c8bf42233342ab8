/*
 * Backs the Firebase-era screens with a JSON tree written to a temp file named by the
 * allcoinrus.firebase.db system property. The test later reads the balance back from that same
 * file. RaitingUserActivity must list the reviewed user as "1. Старожил", leave out Новичок, and
 * charge the signed-in "me" 5, taking money from 20 to 15. UserStatusActivity must list only the
 * user with a status, Старожил with status 6, and not Новичок with status 0. tearDown clears the
 * property so later tests do not read this file.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileOlderListsTest {

    @After
    public void tearDown() {
        signOut();
        System.clearProperty("allcoinrus.firebase.db");
    }

    /** The older Firebase-era lists: the paid rating list (charged 5) and the users with a status. */
    @Test
    public void olderRatingAndStatusListsReadTheRealtimeDatabase() throws Exception {
        long now = System.currentTimeMillis();
        // One report value of 5, reused for the three reports a, b and c that star receives.
        JSONObject five = new JSONObject().put("messageRaiting", 5);
        JSONObject tree = new JSONObject()
                .put("Certified", new JSONObject()
                        .put("star", new JSONObject().put("displayname", "Старожил").put("city", "Тула")
                                .put("img", "file:///nofoto.png").put("status", 6).put("ReportTime", now))
                        .put("plain", new JSONObject().put("displayname", "Новичок").put("img", "file:///nofoto.png").put("status", 0))
                        .put("me", new JSONObject().put("money", 20)))
                .put("ReportUser", new JSONObject().put("star", new JSONObject().put("a", five).put("b", five).put("c", five)));
        File db = File.createTempFile("profile-firebase", ".json");
        Files.write(db.toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        // Set before sign-in and before any activity is built, so every read below uses this file.
        System.setProperty("allcoinrus.firebase.db", db.getPath());
        signIn("me", "me@example.com");

        RaitingUserActivity rating = Robolectric.buildActivity(RaitingUserActivity.class).setup().get();
        ListView best = rating.findViewById(R.id.list_of_city);
        waitFor(() -> ProfileUserListsTest.row(best, "1. Старожил") != null);
        assertNull(ProfileUserListsTest.row(best, "Новичок"));
        // The charge is written back to the file asynchronously, so the file is re-read and parsed
        // until money equals 15 (20 − 5); parse failures count as "not yet".
        waitFor(() -> {
            try {
                return new JSONObject(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8))
                        .getJSONObject("Certified").getJSONObject("me").getInt("money") == 15;
            } catch (Exception e) {
                return false;
            }
        });

        UserStatusActivity status = Robolectric.buildActivity(UserStatusActivity.class).setup().get();
        ListView users = status.findViewById(R.id.list_of_city);
        waitFor(() -> ProfileUserListsTest.row(users, "Старожил") != null);
        assertNull(ProfileUserListsTest.row(users, "Новичок"));
        // Exactly one row: only Старожил has a nonzero status.
        assertEquals(1, users.getAdapter().getCount());
    }
}
