/*
 * Checks SearchUserActivity and its results screen GetUserActivity. A moderator sees the e-mail
 * field but not the UID field, and finds the seeded user by name, by city and by e-mail, each
 * typed in a different case. An admin also sees the UID field and finds the user by UID. Each
 * search starts GetUserActivity, whose title echoes the typed text followed by " : " and the
 * count.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class ProfileSearchTest {

    @After
    public void tearDown() {
        signOut();
    }

    /**
     * Builds the GetUserActivity the last click started and waits until dosearch is hidden, which
     * marks the search as done.
     */
    private static GetUserActivity results(SearchUserActivity search) throws Exception {
        Intent intent = shadowOf(search).getNextStartedActivity();
        GetUserActivity found = Robolectric.buildActivity(GetUserActivity.class, intent).setup().get();
        waitFor(() -> found.findViewById(R.id.dosearch).getVisibility() == View.GONE);
        return found;
    }

    /** Users are found by name and city; a moderator also by e-mail, and only an admin sees the UID and device search. */
    @Test
    public void searchesUsersByNameCityAndEmail() throws Exception {
        String found = uid("find"), town = "Город" + found;
        // big_city holds the upper-cased city, as ChangeUser stores it.
        user(found, new JSONObject().put("displayname", "Искомый " + found).put("city", town).put("big_city", town.toUpperCase())
                .put("mail", found + "@example.com"));
        signIn(uid("moder"), MODER);
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.temail).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tUID).getVisibility());

        ((EditText) search.findViewById(R.id.displayname)).setText("искомый " + found);
        search.ClickName(null);
        GetUserActivity byName = results(search);
        assertEquals("искомый " + found + " : 1", byName.getTitle().toString());
        View row = ProfileUserListsTest.row(byName.findViewById(R.id.list_of_city), found);
        assertEquals(town, ((TextView) row.findViewById(R.id.city_text)).getText().toString());

        ((EditText) search.findViewById(R.id.displaycity)).setText(town.toLowerCase());
        search.ClickCity(null);
        assertEquals(town.toLowerCase() + " : 1", results(search).getTitle().toString());

        ((EditText) search.findViewById(R.id.temail)).setText(found.toUpperCase() + "@EXAMPLE.COM");
        search.Clickemail(null);
        assertEquals(1, ((ListView) results(search).findViewById(R.id.list_of_city)).getAdapter().getCount());

        signIn(uid("admin"), ADMIN);
        SearchUserActivity admin = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        // Only the admin sees the UID field; for the moderator it was GONE.
        assertEquals(View.VISIBLE, admin.findViewById(R.id.tUID).getVisibility());
        ((EditText) admin.findViewById(R.id.tUID)).setText(found);
        admin.ClickUID(null);
        assertEquals(found + " : 1", results(admin).getTitle().toString());
    }
}
