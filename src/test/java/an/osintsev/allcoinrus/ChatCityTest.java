package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.signIn;
import static an.osintsev.allcoinrus.TestSupport.user;
import static an.osintsev.allcoinrus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        String city = "Город" + System.nanoTime();
        user("Анна", city);
        user("Олег", " " + city.toLowerCase() + " ");
        user("Борис", "Другой");
        signIn(user("Иван", "Тула"), null, "Иван");
        CityActivity screen = Robolectric.buildActivity(CityActivity.class,
                new Intent().putExtra("an.osintsev.allcoinrus.cur_city", city)).setup().get();
        ListView list = screen.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals(city + " : 2", screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.dosearch).getVisibility());
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The Realtime Database replacement's tree: Certified users with these seller / advanced terms (days from now). */
    private static void certified(Object[]... users) throws Exception {
        JSONObject all = new JSONObject();
        long now = System.currentTimeMillis();
        for (Object[] u : users) {
            all.put((String) u[0], new JSONObject().put("displayname", u[0]).put("city", "Тула").put("img", "file:///none.png")
                    .put("seller", now + (int) u[1] * DAY).put("advanced", now + (int) u[2] * DAY));
        }
        File db = File.createTempFile("rtdb", ".json");
        Files.write(db.toPath(), new JSONObject().put("Certified", all).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("allcoinrus.firebase.db", db.getPath());
        signIn("admin", null, "Админ");
    }

    private static String onlyRow(android.app.Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void listsTheSellersWhoseTermEnds() throws Exception {
        certified(new Object[]{"Продавец", -60, 0}, new Object[]{"Новый", 10, 0}, new Object[]{"Давний", -120, 0});
        assertEquals("Продавец", onlyRow(Robolectric.buildActivity(TimeSellersActivity.class).setup().get()));
    }

    @Test
    public void olderListsShowActiveSellersAndAdvancedUsers() throws Exception {
        certified(new Object[]{"Продавец", 10, -1}, new Object[]{"Знаток", -10, 30});
        assertEquals("Продавец", onlyRow(Robolectric.buildActivity(SellersActivity.class).setup().get()));
        assertEquals("Знаток", onlyRow(Robolectric.buildActivity(AdvancedActivity.class).setup().get()));
    }
}
