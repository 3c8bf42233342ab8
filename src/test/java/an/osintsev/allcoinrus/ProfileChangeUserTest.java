/*
 * Checks editing one's own profile. UserProfile for the signed-in user shows butedit, which starts
 * ChangeUser for a result. ChangeUser is prefilled from the stored record, and its edits are saved
 * with an upper-cased big_city copy and the exchange flag. Robolectric does not return activity
 * results on its own, so the test hands ChangeUser's result intent back to the profile and checks
 * the new name, city and want_ex marker.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileChangeUserTest {

    @After
    public void tearDown() {
        signOut();
    }

    /** One's own profile opens ChangeUser prefilled; the edits are saved and the profile shows them. */
    @Test
    public void editsOnesOwnProfile() throws Exception {
        String me = uid("me");
        user(me, new JSONObject().put("displayname", "Олег").put("city", "Псков").put("remark", "монеты СССР"));
        signIn(me, "oleg@example.com");
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, ProfileUserProfileTest.profile(me, "")).setup().get();
        TextView city = profile.findViewById(R.id.cityuser);
        // City becoming visible marks the point where the profile has loaded the stored record.
        waitFor(() -> city.getVisibility() == View.VISIBLE);

        View edit = profile.findViewById(R.id.butedit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // The request is kept so its intent can be passed back to receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ChangeUser.class.getName(), request.intent.getComponent().getClassName());

        ChangeUser change = Robolectric.buildActivity(ChangeUser.class, request.intent).setup().get();
        assertEquals("Псков", ((EditText) change.findViewById(R.id.displaycity)).getText().toString());
        assertEquals("монеты СССР", ((EditText) change.findViewById(R.id.displayremark)).getText().toString());
        ((EditText) change.findViewById(R.id.displayname)).setText("Олег Н.");
        ((EditText) change.findViewById(R.id.displaycity)).setText("Новгород");
        ((CheckBox) change.findViewById(R.id.checkWant)).setChecked(true);
        change.ClickSave(null);
        waitFor(change::isFinishing);

        JSONObject saved = certified(me);
        assertEquals("Новгород", saved.getString("city"));
        // ChangeUser also stores the city upper-cased as big_city, the same field
        // ProfileSearchTest seeds for city search.
        assertEquals("НОВГОРОД", saved.getString("big_city"));
        // The ticked checkWant box is saved as exchange = true, which is why want_ex shows at the
        // end.
        assertTrue(saved.getBoolean("exchange"));
        Intent result = shadowOf(change).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Delivers ChangeUser's result to the profile; the name is asserted at once, while the
        // city is waited for.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("Олег Н.", ((TextView) profile.findViewById(R.id.message_name_profile)).getText().toString());
        waitFor(() -> city.getText().toString().equals("Новгород"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.want_ex).getVisibility());
    }
}
