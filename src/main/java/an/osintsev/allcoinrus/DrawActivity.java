/*
 * Fetches the draws from the GetDraws cloud function and lists each as its mainText and
 * endDateText on two lines. DrawList_list and titles are filled together in the callback, so one
 * list position indexes both. A tap sends the matching object id to InfoDrawActivity. The dosearch
 * text stays visible while loading; an error replaces it with the message, and success hides it.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list of draws (DrawList rows); a tap opens the draw in InfoDrawActivity.
 */
public class DrawActivity extends Activity {

    /**
     * Parallel to titles: entry i in each is the same draw, and the click listener relies on this.
     */
    private final ArrayList<DrawList> DrawList_list = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main);
        setTitle(getResources().getString(R.string.draws));
        final TextView t_dosearch = findViewById(R.id.dosearch);
        ListView Myview = findViewById(R.id.list_of_city);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        Myview.setAdapter(adapter);
        Myview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DrawActivity.this, InfoDrawActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.ID", DrawList_list.get(position).iD);
                startActivity(intent);
            }
        });
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetDraws), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    t_dosearch.setText(e.getMessage());
                    return;
                }
                // An empty result leaves the list empty but still hides the status text.
                for (ParseObject o : list) {
                    DrawList draw = new DrawList();
                    draw.iD = o.getObjectId();
                    draw.mainText = o.getString("mainText");
                    draw.endDateText = o.getString("endDateText");
                    DrawList_list.add(draw);
                    titles.add(draw.mainText + "\n" + draw.endDateText);
                }
                t_dosearch.setVisibility(View.GONE);
                // The adapter reads titles directly, so it only needs one notification after the
                // loop.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
