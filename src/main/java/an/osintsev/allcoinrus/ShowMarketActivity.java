/*
 * Only sections whose entry in MyAlbo.httplistgeneral is non-null get a row, so list positions and
 * section indices can differ. listRazdel is filled in step with the rows and maps each row
 * position back to its section index. A tap uses that index to look up the link and hands it to an
 * ACTION_VIEW intent.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * A partner's offers by catalogue section (MarketActivity, entry 0):
 * the sections that have an album link in MyAlbo; a tap opens the link.
 */
public class ShowMarketActivity extends AppCompatActivity {

    /**
     * Row position to section index. For example, if only sections 2 and 5 have links, row 0 maps
     * to 2 and row 1 maps to 5.
     */
    private final ArrayList<Integer> listRazdel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.book_main2);
        // The title is entry 15 of the razdel array, not one of the save_razdel names listed
        // below.
        setTitle(getResources().getStringArray(R.array.razdel)[15]);

        String[] names = getResources().getStringArray(R.array.save_razdel);
        ArrayList<String> rows = new ArrayList<>();
        // Every save_razdel index is tested, and rows and listRazdel grow together, so both stay
        // the same length and order.
        for (int i = 0; i < names.length; i++)
            if (MyAlbo.httplistgeneral.get(i) != null) {
                listRazdel.add(i);
                rows.add(names[i]);
            }
        ListView list = findViewById(R.id.gvMain);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.myspinner_item, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The position goes through listRazdel, because skipped sections make the row
                // position differ from the section index.
                intent.setData(Uri.parse(MyAlbo.httplistgeneral.get(listRazdel.get(position))));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
