/*
 * Walks the catalogue screens in a Robolectric test. A click on the main screen's section list
 * starts TableList, and a click on that list's first table starts TableActivity, which is built
 * from the intent TableList started. Each step takes the intent the previous activity started, so
 * the screens must be opened in this order. The display setting is then changed in
 * SettingTableActivity, reached from TableList's menu, and a new TableActivity is built to check
 * that its rows follow the new setting.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTableTest {

    @Test
    public void opensATableFromTheMainScreenAndSetsItsDisplay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sections = main.findViewById(R.id.list_razdel);
        // Position 13 of the section list is the entry that leads to the table list used below.
        shadowOf(sections).performItemClick(13);
        Intent toList = shadowOf(main).getNextStartedActivity();

        TableList tables = Robolectric.buildActivity(TableList.class, toList).setup().get();
        ListView list = tables.findViewById(R.id.listTable);
        shadowOf(list).performItemClick(0);
        Intent toTable = shadowOf(tables).getNextStartedActivity();
        // The first table carries section id 0. A missing extra returns -1, so it would fail here.
        assertEquals(0, toTable.getIntExtra("an.osintsev.allcoinrus.Collection.id_general", -1));

        // every coin of section 0 (4 in the catalogue), none owned
        TableActivity table = Robolectric.buildActivity(TableActivity.class, toTable).setup().get();
        // Each coin of section 0 becomes one child row of the table layout, which gives 4 rows
        // while the setting is at its default.
        assertEquals(4, ((TableLayout) table.findViewById(R.id.tableMonet)).getChildCount());

        // the table menu opens its settings; "only owned" leaves no row
        shadowOf(tables).clickMenuItem(R.id.set2);
        ShadowActivity.IntentForResult toSettings = shadowOf(tables).getNextStartedActivityForResult();
        SettingTableActivity settings = Robolectric.buildActivity(SettingTableActivity.class, toSettings.intent).setup().get();
        ListPreference show = (ListPreference) settings.findPreference(settings.getString(R.string.APP_PREFERENCES_TYPESHOWTABLE));
        // Value "1" selects the second entry of StrNameTableShow, so the summary must equal index
        // 1 of that array.
        show.setValue("1");
        assertEquals(settings.getResources().getStringArray(R.array.StrNameTableShow)[1], show.getSummary());
        // A new activity is built from the same intent so that setup runs again with the changed
        // setting.
        table = Robolectric.buildActivity(TableActivity.class, toTable).setup().get();
        assertEquals(0, ((TableLayout) table.findViewById(R.id.tableMonet)).getChildCount());
    }
}
