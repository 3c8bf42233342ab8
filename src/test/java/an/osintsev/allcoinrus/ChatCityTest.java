/*
 * Tests the user lists of the chat screens that share the list_of_city list view. Users are made
 * through TestSupport helpers. A nanosecond tag in their names or cities keeps rows left by other
 * tests from matching. The screens load in the background, so each check polls with waitFor before
 * it reads the adapter. One test lists a city's users. One reaches TimeSellersActivity through
 * MainActivity's admin menu and AdminActivity's list. One writes a JSON tree that the app reads
 * through a system property, for SellersActivity and AdvancedActivity. The @After method signs out
 * and clears that property, so later tests read their usual data.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.date;
import static an.osintsev.allcoinrus.TestSupport.signIn;
import static an.osintsev.allcoinrus.TestSupport.uid;
import static an.osintsev.allcoinrus.TestSupport.user;
import static an.osintsev.allcoinrus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatCityTest {

    @After
    public void signOut() {
        TestSupport.signOut();
        System.clearProperty("allcoinrus.firebase.db");
    }

    @Test
    public void listsTheUsersOfACity() throws Exception {
        // The nanosecond suffix makes the city unique, so only the users made in this test can
        // match it.
        String city = "Город" + System.nanoTime();
        user("Анна", city);
        // Олег's city has other letter case and surrounding spaces, yet the list must count him
        // along with Анна. Борис lives elsewhere and is left out, which gives the expected 2.
        user("Олег", " " + city.toLowerCase() + " ");
        user("Борис", "Другой");
        signIn(user("Иван", "Тула"), null, "Иван");
        CityActivity screen = Robolectric.buildActivity(CityActivity.class,
                new Intent().putExtra("an.osintsev.allcoinrus.cur_city", city)).setup().get();
        ListView list = screen.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // The title is the city, " : " and the number of users found.
        assertEquals(city + " : 2", screen.getTitle().toString());
        // The dosearch progress view is expected to be hidden once loading has ended.
        assertEquals(View.GONE, screen.findViewById(R.id.dosearch).getVisibility());
    }

    /**
     * One day in milliseconds, 86 400 000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The Realtime Database replacement's tree: Certified users with these seller / advanced terms (days from now). */
    private static void certified(Object[]... users) throws Exception {
        JSONObject all = new JSONObject();
        long now = System.currentTimeMillis();
        for (Object[] u : users) {
            // Seller and advanced are timestamps counted in days from now. For example, 10 gives
            // now + 864 000 000 ms, a term still running, while a negative count gives a term that
            // has already ended.
            all.put((String) u[0], new JSONObject().put("displayname", u[0]).put("city", "Тула").put("img", "file:///none.png")
                    .put("seller", now + (int) u[1] * DAY).put("advanced", now + (int) u[2] * DAY));
        }
        File db = File.createTempFile("rtdb", ".json");
        Files.write(db.toPath(), new JSONObject().put("Certified", all).toString().getBytes(StandardCharsets.UTF_8));
        // The file path set here is removed again by signOut after the test.
        System.setProperty("allcoinrus.firebase.db", db.getPath());
        signIn("admin", null, "Админ");
    }

    /**
     * Waits for the first row, asserts that the list holds exactly one, and returns that row's
     * message_text.
     */
    private static String onlyRow(android.app.Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void listsTheSellersWhoseTermEnds() throws Exception {
        String tag = " " + System.nanoTime();
        long now = System.currentTimeMillis();
        // The three terms ended 60 days ago, end in 10 days and ended 120 days ago. Only the first
        // is expected on the screen.
        int[] days = {-60, 10, -120};
        String[] names = {"Продавец", "Новый", "Давний"};
        for (int i = 0; i < days.length; i++) {
            // Each seller gets a fresh id, and the shared tag lets its name be found among rows
            // from other data.
            user(uid("s"), new JSONObject().put("displayname", names[i] + tag).put("seller", date(now + days[i] * DAY)));
        }
        signIn("admin", "admin@allcoinrus.local", "Админ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mAdmin));
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Position 6 of the admin list is the entry that starts TimeSellersActivity.
        shadowOf((ListView) admin.findViewById(R.id.list_of_city)).performItemClick(6);
        TimeSellersActivity screen = Robolectric.buildActivity(TimeSellersActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list_of_city);
        // Rows are read only after dosearch is gone, because a list that had not loaded yet would
        // also pass the two absence checks below.
        assertTrue(waitFor(() -> screen.findViewById(R.id.dosearch).getVisibility() == View.GONE));
        // Texts are joined with ';' so that name + tag + ';' matches a whole row text, not the
        // start of a longer one.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_text)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.indexOf(names[0] + tag + ";") >= 0);
        assertEquals(shown.toString(), -1, shown.indexOf(names[1] + tag));
        assertEquals(shown.toString(), -1, shown.indexOf(names[2] + tag));
    }

    @Test
    public void olderListsShowActiveSellersAndAdvancedUsers() throws Exception {
        // Продавец's seller term runs 10 more days but his advanced term ended a day ago, and
        // Знаток is the reverse. So each list should hold only one of them.
        certified(new Object[]{"Продавец", 10, -1}, new Object[]{"Знаток", -10, 30});
        assertEquals("Продавец", onlyRow(Robolectric.buildActivity(SellersActivity.class).setup().get()));
        assertEquals("Знаток", onlyRow(Robolectric.buildActivity(AdvancedActivity.class).setup().get()));
    }
}
