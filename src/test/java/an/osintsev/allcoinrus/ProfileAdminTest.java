/*
 * Walks an admin through the moderation screens. After signing in as ADMIN, the admin opens
 * AdminActivity from the main menu, uses its first panel item to ban a seeded user through
 * AddBannedUser, then finds that ban in UserBannedActivity by the upper-cased UID. BanListShow
 * must list the user's display name, and the second panel item opens StrikeActivity, where the
 * user, who has 2 strikes, must appear. Finally a plain user is signed in, and AdminActivity must
 * finish at once. The same MainActivity and AdminActivity serve every step, so each next intent is
 * taken right after its click.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
public class ProfileAdminTest {

    @After
    public void tearDown() {
        signOut();
        // MyCode.button_pressed is static, so it is reset for the next test.
        MyCode.button_pressed = 0;
    }

    /**
     * Inflates a fresh row view for the position and reads one TextView from it, so it works
     * without the list being laid out.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The admin bans a user, finds them on the ban list by the typed text, and sees the strikes panel. */
    @Test
    public void adminBansAUserAndSeesBanListAndStrikes() throws Exception {
        // The display name embeds this test's id, so the rows matched below are tied to this user.
        String bad = uid("bad"), name = "Мошенник " + bad;
        user(bad, new JSONObject().put("displayname", name).put("strike", 2));
        signIn(uid("admin"), ADMIN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mAdmin));
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView panel = admin.findViewById(R.id.list_of_city);

        shadowOf(panel).performItemClick(0);
        AddBannedUser add = Robolectric.buildActivity(AddBannedUser.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.b_uid)).setText(bad);
        ((EditText) add.findViewById(R.id.b_name)).setText("Иванов " + bad);
        ((EditText) add.findViewById(R.id.b_link)).setText("https://example.com/" + bad);
        // ClickSave is called directly with a null view; the save completes asynchronously, hence
        // the wait for the activity to finish.
        add.ClickSave(null);
        waitFor(add::isFinishing);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.mBanned));
        UserBannedActivity check = Robolectric.buildActivity(UserBannedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) check.findViewById(R.id.input)).setText(bad.toUpperCase());
        check.button_Click_find(null);
        ListView found = check.findViewById(R.id.list_of_city);
        waitFor(() -> found.getAdapter().getCount() == 1);
        // This row shows the name typed into AddBannedUser ("Иванов …"), while BanListShow below
        // shows the account's displayname.
        assertEquals("Имя: Иванов " + bad, text(found, 0, R.id.message_name));
        assertEquals("Найдено: 1", ((TextView) check.findViewById(R.id.dosearch)).getText().toString());

        BanListShow banList = Robolectric.buildActivity(BanListShow.class).setup().get();
        waitFor(() -> banList.findViewById(R.id.dosearch).getVisibility() == View.GONE);
        ListView banned = banList.findViewById(R.id.list_of_city);
        assertEquals(name, text(banned, 0, R.id.message_text));

        shadowOf(panel).performItemClick(1);
        StrikeActivity strikes = Robolectric.buildActivity(StrikeActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        ListView rows = strikes.findViewById(R.id.list_of_messages);
        waitFor(() -> rows.getAdapter() != null);
        boolean listed = false;
        // Each strike row's text starts with the display name followed by a newline, so the prefix
        // check matches this user's row and no other.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) listed |= rows.getAdapter().getItem(i).toString().startsWith(name + "\n");
        assertTrue(listed);

        signIn(uid("plain"), "plain@example.com");
        // A non-admin e-mail makes AdminActivity finish during setup.
        assertTrue(Robolectric.buildActivity(AdminActivity.class).setup().get().isFinishing());
    }
}
