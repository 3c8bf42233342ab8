package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.ChatTestSupport.signIn;
import static an.osintsev.allcoinrus.ChatTestSupport.user;
import static an.osintsev.allcoinrus.ChatTestSupport.waitFor;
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
        ChatTestSupport.signOut();
        System.clearProperty("allcoinrus.firebase.db");
    }

    @Test
    public void listsTheUsersOfACity() throws Exception {
        String city = "Город" + System.nanoTime();
        user("Анна", city);
        user("Олег", " " + city.toLowerCase() + " ");
        user("Борис", "Другой");
        signIn(user("Иван", "Тула"), "Иван");
        CityActivity screen = Robolectric.buildActivity(CityActivity.class,
                new Intent().putExtra("an.osintsev.allcoinrus.cur_city", city)).setup().get();
        ListView list = screen.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals(city + " : 2", screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.dosearch).getVisibility());
    }

    @Test
    public void listsTheSellersWhoseTermEnds() throws Exception {
        long day = 24 * 60 * 60 * 1000L, now = System.currentTimeMillis();
        File db = File.createTempFile("rtdb", ".json");
        Files.write(db.toPath(), new JSONObject().put("Certified", new JSONObject()
                .put("s1", new JSONObject().put("displayname", "Продавец").put("city", "Тула").put("seller", now - 60 * day))
                .put("s2", new JSONObject().put("displayname", "Новый").put("seller", now + 10 * day))
                .put("s3", new JSONObject().put("displayname", "Давний").put("seller", now - 120 * day)))
                .toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("allcoinrus.firebase.db", db.getPath());
        signIn("admin", "Админ");
        TimeSellersActivity screen = Robolectric.buildActivity(TimeSellersActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_of_city);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Продавец", ((TextView) row.findViewById(R.id.message_text)).getText().toString());
        assertEquals("Тула", ((TextView) row.findViewById(R.id.city_text)).getText().toString());
    }
}
