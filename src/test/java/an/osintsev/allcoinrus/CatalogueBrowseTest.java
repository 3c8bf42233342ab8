/*
 * Checks the coin list that MonetActivityNew shows for a catalogue section. One test creates a
 * Want record for coin 1 under a new uid and selects that user through the allcoinrus.user.uid
 * system property. It then expects the want mark only on that coin's row. The other test writes
 * sort and style settings through SettingActivity, reopens section 3 for each case and checks the
 * row order and icon width. signOut clears the property after each test so the next one runs
 * without a user.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CatalogueBrowseTest {

    @After
    public void signOut() {
        System.clearProperty("allcoinrus.user.uid");
    }

    @Test
    public void browsesASectionWithTheOwnMarks() throws Exception {
        // The nanoTime suffix keeps this uid apart from earlier runs, so only the mark created
        // here belongs to it.
        String uid = "cat-browse-" + System.nanoTime();
        TestSupport.create("Want", "{\"UID\":\"" + uid + "\",\"idMonet\":1}");
        // Set after the Want record exists and before MainActivity is built, so the list loads
        // this user's marks.
        System.setProperty("allcoinrus.user.uid", uid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list_razdel)).performItemClick(0);
        Intent toList = shadowOf(main).getNextStartedActivity();
        MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, toList).setup().get();
        assertEquals(main.getResources().getStringArray(R.array.razdel)[0], list.getTitle().toString());

        RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
        // the 4 coins of section 0; the ad row goes when the ad stand-in loads none
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        View row1 = TestSupport.row(rows, 1);
        assertEquals("50 копеек", ((TextView) row1.findViewById(R.id.namemonet)).getText().toString());
        // The marks load after the rows, hence the wait; coin 0 has no record for this user, so
        // its mark stays GONE.
        assertTrue(TestSupport.waitFor(() ->
                TestSupport.row(rows, 1).findViewById(R.id.want).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, TestSupport.row(rows, 0).findViewById(R.id.want).getVisibility());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void theListFollowsTheSortAndStyleSettings() throws Exception {
        // section 3: coins 12 (1 копейка, 1961), 13 (20 копеек, 1961), 14 (1 рубль, 1964), 15 (2 копейки, 1961)
        String[][] cases = {{"0", "0", "1 копейка;20 копеек;2 копейки (двойной удар);1 рубль;", "64"},
                {"1", "1", "1 копейка;2 копейки (двойной удар);20 копеек;1 рубль;", "40"},
                {"2", "1", "1 копейка;1 рубль;2 копейки (двойной удар);20 копеек;", "40"}};
        // Each case is {sort value, style value, names in row order each followed by ';', icon
        // layout width}; for example, sort 1 with style 1 puts "2 копейки (двойной удар)" second
        // and expects width 40.
        for (String[] c : cases) {
            // A fresh MainActivity per case, so section 3 is opened after that case's settings are
            // written.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onOptionsItemSelected(new RoboMenuItem(R.id.mSettings));
            SettingActivity set = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ((ListPreference) set.findPreference(set.getString(R.string.APP_PREFERENCES_TYPESORTMONEY))).setValue(c[0]);
            ((ListPreference) set.findPreference(set.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY))).setValue(c[1]);
            shadowOf((ListView) main.findViewById(R.id.list_razdel)).performItemClick(3);
            MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
            assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
            StringBuilder names = new StringBuilder();
            // Appends ';' after every name, matching the format of c[2].
            for (int i = 0; i < 4; i++) names.append(((TextView) TestSupport.row(rows, i).findViewById(R.id.namemonet)).getText()).append(';');
            assertEquals(c[2], names.toString());
            // The icon width follows the style setting: 64 for style 0 and 40 for style 1.
            assertEquals(Integer.parseInt(c[3]), TestSupport.row(rows, 0).findViewById(R.id.iconmonet).getLayoutParams().width);
        }
    }
}
