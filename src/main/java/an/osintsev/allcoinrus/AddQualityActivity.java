/*
 * Shows the quality grades as a list with one icon per row and the current grade in green. A tap
 * returns the chosen position under the quality extra with result code 10 and closes. The caller's
 * current grade arrives in that same quality extra and defaults to 0.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The quality choice for one coin: the rows of R.array.monet_quality with their icons. A tap hands
 * the position back as "quality" with result code 10 (AddActivity, WantBuyActivity).
 */
public class AddQualityActivity extends Activity {

    /**
     * Indexed by row position, so the icons must stay in the same order as R.array.monet_quality
     * and be at least as many. If the string array had more entries, the extra rows would throw.
     */
    private static final int[] icons = {R.drawable.q_zero, R.drawable.q_g, R.drawable.q_vg, R.drawable.q_f,
            R.drawable.q_vf, R.drawable.q_xf, R.drawable.q_unc, R.drawable.q_proof, R.drawable.q_copy};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality);
        setTitle(getIntent().getStringExtra("an.osintsev.allcoinrus.name_monet"));
        final int quality = getIntent().getIntExtra("an.osintsev.allcoinrus.quality", 0);

        ListView list = (ListView) findViewById(R.id.listQuality);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.edit_item, R.id.qtext,
                getResources().getStringArray(R.array.monet_quality)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.qicon)).setImageResource(icons[position]);
                ((TextView) view.findViewById(R.id.qtext)).setTextColor(getResources().getColor(
                        position == quality ? R.color.Green : R.color.MainText));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentResult = new Intent();
                intentResult.putExtra("an.osintsev.allcoinrus.quality", position);
                // Result code 10 is used rather than RESULT_OK, so callers must check for 10.
                // Leaving with the back button returns no quality.
                setResult(10, intentResult);
                finish();
            }
        });
    }
}
