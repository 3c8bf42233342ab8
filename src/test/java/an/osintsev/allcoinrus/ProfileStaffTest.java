/*
 * Drives a signed-in admin through the staff actions on another user's profile and checks each
 * change on that user's Certified row on the server. The test builds UserProfile and long-presses
 * its icons to add a strike, reach the status screen and reach the social-link screen. Robolectric
 * does not start the child activities itself, so each started intent is taken from the profile and
 * built by hand. Every saving click is preceded by zeroing MyCode.button_pressed and followed by
 * waiting on the main looper for a toast or for the child screen to finish.
 */
package an.osintsev.allcoinrus;

import static an.osintsev.allcoinrus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileStaffTest {

    @After
    public void tearDown() {
        signOut();
        // MyCode.button_pressed is static and outlives the test, so it is zeroed here to keep this
        // test's value from reaching the next one.
        MyCode.button_pressed = 0;
    }

    /** An admin adds a strike from the profile, sets the user's status and adds and removes a social link. */
    @Test
    public void adminSetsStrikeStatusAndSocialLink() throws Exception {
        String target = uid("user");
        user(target, new JSONObject().put("displayname", "Нарушитель"));
        signIn(uid("admin"), ADMIN);
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, ProfileUserProfileTest.profile(target, "")).setup().get();
        // The VK icon turning visible is the sign that the profile has loaded, so the long-press
        // menu below acts on a filled screen.
        waitFor(() -> profile.findViewById(R.id.iconvk).getVisibility() == View.VISIBLE);

        MyCode.button_pressed = 0;
        profile.findViewById(R.id.iconrevers).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The staff menu is expected to hold six entries; item 0 is the strike, as the toast and
        // the count below confirm.
        assertEquals(6, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        waitFor(() -> "Предупреждение добавлено!".equals(ShadowToast.getTextOfLatestToast()));
        // The user was created with no strike field, so one added strike reads back as 1.
        assertEquals(1, certified(target).getInt("strike"));

        profile.findViewById(R.id.iconrevers).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The click only records the started intent, which is then passed to a new
        // AddStatusActivity built here.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        AddStatusActivity status = Robolectric.buildActivity(AddStatusActivity.class, intent).setup().get();
        ListView statuses = status.findViewById(R.id.gvMain);
        MyCode.button_pressed = 0;
        // The row at position 7 of the status list is expected to store status 3, as the assertion
        // after the wait checks.
        shadowOf(statuses).performItemClick(7);
        waitFor(status::isFinishing);
        assertEquals(3, certified(target).getInt("status"));

        profile.findViewById(R.id.iconvk).performLongClick();
        // This screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult and not from getNextStartedActivity.
        intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        AddVKActivity vk = Robolectric.buildActivity(AddVKActivity.class, intent).setup().get();
        ((EditText) vk.findViewById(R.id.e_comment)).setText("https://vk.com/coins");
        MyCode.button_pressed = 0;
        vk.findViewById(R.id.com_ok).performClick();
        waitFor(vk::isFinishing);
        assertEquals("https://vk.com/coins", certified(target).getString("vk"));

        // The same intent builds a second AddVKActivity; saving empty text is expected to store an
        // empty string, not to drop the field.
        vk = Robolectric.buildActivity(AddVKActivity.class, intent).setup().get();
        ((TextView) vk.findViewById(R.id.e_comment)).setText("");
        MyCode.button_pressed = 0;
        vk.findViewById(R.id.com_ok).performClick();
        waitFor(vk::isFinishing);
        assertEquals("", certified(target).getString("vk"));
    }
}
