/*
 * Changes settings in SettingActivity, opened from MainActivity's menu, and checks where they take
 * effect. A ListPreference's summary follows its value as an index into StrSize. Each of the three
 * linked preferences starts its screen when its click listener runs. After the RSFSR option is
 * unchecked, a newly built MyCollection drops the first section and uses the new text size.
 * Changing the language makes the settings screen finish.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CollectionSettingsTest {

    @SuppressWarnings("deprecation")
    @Test
    public void changedSettingsShowInTheirSummariesAndInTheCollection() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mSettings));
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        String[] sizes = set.getResources().getStringArray(R.array.StrSize);
        ListPreference size = (ListPreference) set.findPreference(set.getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        // Before any change the summary is the StrSize entry at index 3, and setting the value "5"
        // switches it to index 5.
        assertEquals(sizes[3], size.getSummary()); // size_text
        size.setValue("5");
        assertEquals(sizes[5], size.getSummary());
        ((CheckBoxPreference) set.findPreference(set.getString(R.string.APP_PREFERENCES_RSFSR))).setChecked(false);

        // the screens it links to
        String[] keys = {set.getString(R.string.SaveLoad), set.getString(R.string.SaveDrop), set.getString(R.string.UpdatePrice)};
        // Screen classes are paired with the keys by index.
        Class<?>[] screens = {SaveLoadActivity.class, SaveDrive.class, UpdatePriceActivity.class};
        for (int i = 0; i < keys.length; i++) {
            Preference p = set.findPreference(keys[i]);
            // Calls the click listener directly instead of clicking a preference view, then checks
            // which activity it started.
            p.getOnPreferenceClickListener().onPreferenceClick(p);
            assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }

        MyCollection col = Robolectric.buildActivity(MyCollection.class).setup().get();
        TableLayout table = col.findViewById(R.id.table_main);
        TestSupport.waitFor(() -> table.getChildCount() > 0);
        TextView first = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
        // 11 section rows plus the total row, compared with 12 sections when RSFSR is checked.
        assertEquals(11 + 1, table.getChildCount());
        assertEquals(col.getResources().getStringArray(R.array.razdel)[1], first.getText().toString());
        // The text size chosen above appears as 14 in the table's first cell.
        assertEquals(14f, first.getTextSize(), 0.01f);

        // another language closes the screen
        ((ListPreference) set.findPreference(set.getString(R.string.APP_PREFERENCES_TYPELANG))).setValue("1");
        assertTrue(set.isFinishing());
    }
}
