/*
 * The section id comes from the intent, and the text size and row filter come from the default
 * preferences. ExternalDbOpenHelper opens allcoins.db with a constructor chosen by a value in the
 * "mysettings" preferences. One joined query reads that section's coins, and each result row
 * becomes a TableRow of four TextViews in year, coin, mint, count order. Any failure, including
 * the open, ends in a toast. The helper is closed in every case.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The catalogue table of one section (TableList, extra Collection.id_general): year, coin, mint and
 * count of each coin, shown as SettingTableActivity sets it (text size; all, only owned or only
 * missing coins).
 */
public class TableActivity extends AppCompatActivity {

    /**
     * Text sizes in sp, indexed by the stored size setting. The index is clamped to 0..8, so
     * setting 3 gives 10 and setting 12 gives 20.
     */
    private static final int[] sizes = {6, 8, 9, 10, 12, 14, 16, 18, 20};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_show);
        // The id is -1 when the extra is missing. The title is set only for an id that indexes
        // save_razdel, but the query below runs either way.
        int id_general = getIntent().getIntExtra("an.osintsev.allcoinrus.Collection.id_general", -1);
        if (id_general >= 0 && id_general < getResources().getStringArray(R.array.save_razdel).length)
            setTitle(getResources().getStringArray(R.array.save_razdel)[id_general]);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The size is stored as a string. "-1" means unset and falls back to the size_text
        // resource. A non-numeric stored value would throw here, before the try block.
        int size_text = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if (size_text == -1) size_text = Integer.parseInt(getResources().getString(R.string.size_text));
        int type = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0"));
        // Type 1 keeps owned coins (value>0), type 2 keeps missing ones (value=0), and any other
        // type keeps all. The filter is fixed SQL text appended to the query, while the section id
        // is bound as a parameter.
        String filter = type == 1 ? " and monets.value>0" : type == 2 ? " and monets.value=0" : "";
        // This reads the "mysettings" file, not the default preferences used above. 0 selects the
        // two-argument helper, and any other value, including the -1 default, selects the
        // MODE_PRIVATE one.
        int path = getSharedPreferences("mysettings", MODE_PRIVATE).getInt(getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        TableLayout table = findViewById(R.id.tableMonet);
        ExternalDbOpenHelper dbOpenHelper;
        if (path == 0)
            dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
        else
            dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
        try {
            SQLiteDatabase database = dbOpenHelper.openDataBase();
            // The column order matters: the cell loop reads indices 0 to 2 as text and index 3 as
            // the count.
            Cursor c = database.rawQuery("select monets.year, monets.name, monets.dvor, monets.value from monets"
                    + " INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id where subgeneral.id_general=?"
                    + filter + " ORDER BY monets._id ASC", new String[]{Integer.toString(id_general)});
            while (c.moveToNext()) {
                TableRow row = new TableRow(this);
                for (int i = 0; i < 4; i++) {
                    TextView t = new TextView(this);
                    // Text columns that are null show as empty, and the count column is always
                    // shown as an integer.
                    t.setText(i == 3 ? Integer.toString(c.getInt(3)) : c.getString(i) == null ? "" : c.getString(i));
                    t.setTextSize(sizes[Math.max(0, Math.min(8, size_text))]);
                    // The whole row turns green when its count is above zero, so owned coins stand
                    // out in the "all" view.
                    t.setTextColor(getResources().getColor(c.getInt(3) > 0 ? R.color.Green : R.color.MainText));
                    t.setPadding(6, 4, 6, 4);
                    row.addView(t);
                }
                table.addView(row);
            }
            c.close();
        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbOpenHelper.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
