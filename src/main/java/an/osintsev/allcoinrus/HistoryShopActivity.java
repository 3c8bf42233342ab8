/*
 * Shows one user's coin history, fetched from a Parse cloud function, in a list. onCreate reads
 * the user id and the viewer kind from the intent, sets the title and a waiting text, and binds
 * myAdapter to history_list. It then calls the function named by R.string.GetHistoryShop with the
 * id and a key built by DeCode. The callback rebuilds history_list from the returned objects and
 * refreshes the adapter, which reads that same list for its rows.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A user's coin history (ShopActivity: own, extra user 0; UserProfile: the admin views another's,
 * user 1). Extras "an.osintsev.allcoinrus.Uid" String and "an.osintsev.allcoinrus.user" int.
 */
public class HistoryShopActivity extends AppCompatActivity {

    /**
     * Shared with myAdapter: the cloud callback refills it in place, and getCount and getView read
     * it.
     */
    private ArrayList<HistoryUser> history_list = new ArrayList<>();
    private myAdapter mAdapter;
    private TextView t_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main);
        String Uid = getIntent().getStringExtra("an.osintsev.allcoinrus.Uid");
        int user = getIntent().getIntExtra("an.osintsev.allcoinrus.user", 0);
        setTitle(getResources().getString(user == 0 ? R.string.tilt_history_my : R.string.tilt_history_user));

        t_search = (TextView) findViewById(R.id.dosearch);
        t_search.setText(getResources().getString(R.string.waitbody));
        ListView Myview = (ListView) findViewById(R.id.list_of_city);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        // The adapter is already set before this check; without a user id the screen closes and no
        // request is made.
        if (Uid == null) {
            finish();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", Uid);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetHistoryShop), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                // On an error the list stays as it was and the waiting text stays visible; a null
                // result without an error changes nothing.
                if (e != null) {
                    MyCode.alert(e.getMessage(), HistoryShopActivity.this);
                } else if (object != null) {
                    // Each answer replaces the whole list, so rows never pile up across answers.
                    history_list.clear();
                    for (ParseObject objectItem : object) {
                        HistoryUser h = new HistoryUser();
                        h.messagePrice = objectItem.getInt("messagePrice");
                        h.type = objectItem.getInt("type");
                        // A missing text keeps the HistoryUser default instead of being
                        // overwritten with null.
                        if (objectItem.getString("mainText") != null) h.MainText = objectItem.getString("mainText");
                        if (objectItem.getString("captionText") != null) h.CaptionText = objectItem.getString("captionText");
                        if (objectItem.getCreatedAt() != null) h.messageTime = objectItem.getCreatedAt().getTime();
                        history_list.add(h);
                    }
                    // An empty answer turns the waiting text into the empty message; otherwise the
                    // text is hidden so only the list shows.
                    if (history_list.size() == 0) t_search.setText(getResources().getString(R.string.msg_history_empty));
                    else t_search.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return history_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the HistoryUser; getView reads history_list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused as convertView; every field is set again
                // below, so a reused row shows no old data.
                convertView = mLayoutInflater.inflate(R.layout.history_item, null);
            }
            // Positive amounts get a plus sign: 5 shows as "+5", -3 as "-3", 0 as "0". The time is
            // the object's creation time, shown as day-month-year with a 24-hour clock.
            HistoryUser h = history_list.get(position);
            ((TextView) convertView.findViewById(R.id.caption_text)).setText(h.CaptionText);
            ((TextView) convertView.findViewById(R.id.name_text)).setText(h.MainText);
            ((TextView) convertView.findViewById(R.id.price_text)).setText((h.messagePrice > 0 ? "+" : "") + h.messagePrice);
            ((TextView) convertView.findViewById(R.id.message_time)).setText(DateFormat.format("dd-MM-yyyy (kk:mm)", h.messageTime));
            return convertView;
        }
    }
}
