/*
 * Shows a two-tab leaderboard of users fetched through Parse Cloud functions, with a header row
 * that can show the time left in the current period. onCreate wires up the list and the tabs, then
 * calls LoadTime, which fetches a minute count and only then starts LoadNow and LoadLast. Each of
 * those fills its own list of RecordUser and calls UpdateList. UpdateList copies the list chosen
 * by show_now into list_cur, and SetReward rebuilds mData, the row plan that myAdapter reads: one
 * header row followed by one row per user. Tapping a user's photo opens UserProfile for that user.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZvezdaActivity extends AppCompatActivity {
    private ListView Myview;

    private myAdapter mAdapter;

    ProgressBar t_dosearch;
    TabLayout t_zagolovok;

    /**
     * Row plan for the adapter: first is the view type (1 for the header row, 0 for a user row),
     * and second is the index into list_cur, or -1 for the header.
     */
    private final List<Pair<Integer, Integer>> mData = new ArrayList<>();

    /**
     * Rows for the current period (first tab), filled by LoadNow; list_last holds the previous
     * period (second tab), filled by LoadLast.
     */
    private ArrayList<RecordUser> list_now = new ArrayList<RecordUser>();
    private ArrayList<RecordUser> list_last = new ArrayList<RecordUser>();
    /**
     * The rows actually displayed; getView indexes this list through mData, so it must be rebuilt
     * together with mData in UpdateList.
     */
    private ArrayList<RecordUser> list_cur = new ArrayList<RecordUser>();

    boolean load_list = false;
    /**
     * True while tab 0 is selected; it picks the source list in UpdateList and whether the header
     * row shows the remaining time.
     */
    boolean show_now = true;

    /**
     * Value returned by the reward-time cloud function; the header row shows the time text only
     * when this is above 0.
     */
    private int minutes = 0;

    /**
     * Time in milliseconds of the last accepted photo tap, so taps less than 1000 ms apart do not
     * open the profile twice.
     */
    private long button_pressed = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zvezda_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        t_dosearch=(ProgressBar) findViewById(R.id.progressBar);
        t_zagolovok= (TabLayout) findViewById(R.id.zagolovok);
        // The tabs stay hidden until one of the leaderboard loads completes, and the progress bar
        // is hidden at the same moment.
        t_zagolovok.setVisibility(View.INVISIBLE);

        Myview = (ListView) findViewById(R.id.list_result);

        mAdapter = new myAdapter(this);

        Myview.setAdapter(mAdapter);
        Myview.setVisibility(View.VISIBLE);

        t_zagolovok.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab 0 means the current period; any other tab shows the previous one. Rebuilding
                // the list also refreshes the header row's visibility.
                if (tab.getPosition() == 0) {
                    show_now = true;
                } else {
                    show_now = false;
                }

                UpdateList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Loading begins with the time request, because both leaderboard loads are only started
        // from its success callback.
        LoadTime();

    }

    private void LoadTime() {
        final HashMap<String, String> params = new HashMap<String, String>();

        Resources res = getResources();

        // The same parameter, built by DeCode from string resources, is sent with each of the
        // three cloud calls in this class.
        params.put(res.getString(R.string.MyKey), DeCode.decode(this.getString(R.string.GarryKey),DeCode.GetKey(this.getString(R.string.TrueKey),this.getString(R.string.default_web_client_id).substring(4,14))));

        ParseCloud.callFunctionInBackground(res.getString(R.string.GetMonRewardTimeUp), params, new FunctionCallback<Integer>() {
            @Override
            public void done(Integer object, ParseException e) {
                // On success, the minute count is stored before the list loads start, so the
                // header row can use it when the first list arrives. On failure only a Toast
                // appears: neither list is requested and the progress bar stays visible.
                if (e == null) {
                    minutes = object;
                    LoadNow();
                    LoadLast();
                } else {
                    Toast.makeText(ZvezdaActivity.this,
                            e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void LoadNow() {

        final HashMap<String, String> params = new HashMap<String, String>();

        Resources res = getResources();

        params.put(res.getString(R.string.MyKey), DeCode.decode(this.getString(R.string.GarryKey),DeCode.GetKey(this.getString(R.string.TrueKey),this.getString(R.string.default_web_client_id).substring(4,14))));

        ParseCloud.callFunctionInBackground(res.getString(R.string.GetLeaderADSNow), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e == null) {
                    if (object != null) {
                        // rank goes up only for entries that have a Certified_TO object, so
                        // skipped entries leave no gaps. For example, with entries A, B (no
                        // Certified_TO) and C, A gets position 1 and C gets position 2.
                        int rank = 1;
                        // The list is cleared only when the call succeeds with a non-null result,
                        // so on an error the earlier contents are kept and shown.
                        list_now.clear();
                        for (ParseObject doc: object) {
                            if (doc.getParseObject("Certified_TO") != null) {
                                RecordUser rec = new RecordUser();
                                rec.displayname = doc.getParseObject("Certified_TO").getString("displayname");
                                // Missing strings are replaced with "" because getView calls
                                // equals on img and id_user, and sets displayname as text.
                                if (rec.displayname == null) {
                                    rec.displayname = "";
                                }

                                rec.img = doc.getParseObject("Certified_TO").getString("img");
                                if (rec.img == null) {
                                    rec.img = "";
                                }

                                rec.mozg = doc.getInt("count_pot");

                                if (rec.mozg == null) {
                                    rec.mozg = 0;
                                }

                                rec.coins = doc.getInt("score");

                                if (rec.coins == null) {
                                    rec.coins = 0;
                                }

                                rec.id_user = doc.getString("UID");

                                if (rec.id_user == null) {
                                    rec.id_user = "";
                                }


                                // Position comes from the server's order of results, not from
                                // sorting by score here.
                                rec.position = rank;

                                list_now.add(rec);
                                rank += 1;
                            }
                        }
                    }

                } else {
                    Toast.makeText(ZvezdaActivity.this,
                            e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // This code runs whether or not the call failed, so the spinner is always
                // dismissed and the tabs appear, even if the list is empty.
                load_list = true;

                t_dosearch.setVisibility(View.GONE);
                t_zagolovok.setVisibility(View.VISIBLE);

                // LoadNow and LoadLast finish in either order; each calls UpdateList, so whichever
                // tab is selected shows its data once that list has arrived.
                UpdateList();
            }
        });

    }

    private void LoadLast() {

        final HashMap<String, String> params = new HashMap<String, String>();

        Resources res = getResources();

        params.put(res.getString(R.string.MyKey), DeCode.decode(this.getString(R.string.GarryKey),DeCode.GetKey(this.getString(R.string.TrueKey),this.getString(R.string.default_web_client_id).substring(4,14))));


        ParseCloud.callFunctionInBackground(res.getString(R.string.GetLeaderADSLast), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e == null) {
                    if (object != null) {
                        int rank = 1;
                        list_last.clear();
                        for (ParseObject doc: object) {
                            if (doc.getParseObject("Certified_TO") != null) {
                                RecordUser rec = new RecordUser();
                                rec.displayname = doc.getParseObject("Certified_TO").getString("displayname");
                                if (rec.displayname == null) {
                                    rec.displayname = "";
                                }

                                rec.img = doc.getParseObject("Certified_TO").getString("img");
                                if (rec.img == null) {
                                    rec.img = "";
                                }

                                rec.mozg = doc.getInt("count_pot");

                                if (rec.mozg == null) {
                                    rec.mozg = 0;
                                }

                                rec.coins = doc.getInt("score");

                                if (rec.coins == null) {
                                    rec.coins = 0;
                                }

                                rec.id_user = doc.getString("UID");

                                if (rec.id_user == null) {
                                    rec.id_user = "";
                                }


                                rec.position = rank;

                                list_last.add(rec);
                                rank += 1;
                            }
                        }
                    }

                } else {
                    // Errors for the previous period are shown through MyCode.alert, while LoadNow
                    // uses a Toast.
                    MyCode.alert(e.getMessage(), ZvezdaActivity.this);
                }

                t_dosearch.setVisibility(View.GONE);
                t_zagolovok.setVisibility(View.VISIBLE);

                UpdateList();
            }
        });

    }

    /**
     * Rebuilds mData from list_cur. For example, with 2 users it gives [(1,-1), (0,0), (0,1)], so
     * getCount returns 3. The header row is always there, even when list_cur is empty.
     */
    private void SetReward() {

        mData.clear();

        Pair<Integer, Integer> item = new Pair<>(1, -1);

        mData.add(item);

        for (int i = 0; i < list_cur.size(); i++) {

            item = new Pair<>(0, i);

            mData.add(item);
        }

    }

    /**
     * Copies the selected source list into list_cur, rebuilds mData, and then tells the adapter to
     * redraw. The order matters because getView reads both list_cur and mData.
     */
    private void UpdateList() {
        list_cur.clear();

        if (show_now) {
            for (int i = 0; i < list_now.size(); i++) {
                list_cur.add(list_now.get(i));
            }
        } else {
            for (int i = 0; i < list_last.size(); i++) {
                list_cur.add(list_last.get(i));
            }
        }

        SetReward();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    static class ViewHolderCollection {
        ImageView messageFotouser;
        TextView messageUsername;
        TextView messagePosition;
        TextView t_podkova;
        TextView t_coins;
    }

    static class ViewHolderPrize {
        TextView txt_time_end;
    }

    /**
     * One leaderboard entry. mozg holds count_pot, coins holds score, and position is the 1-based
     * rank set while loading.
     */
    class RecordUser {
        String id_user = "";
        String displayname = "";
        String img = "";
        Integer mozg = 0;
        Integer coins = 0;
        int position = 0;


        RecordUser() {
        }

    }

    /**
     * Renders mData. It uses two view types so that a recycled row is always of the same kind as
     * the one requested, which keeps the getTag casts in getView valid.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;



        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the row index itself, because rows are described by mData and list_cur, not
            // by an item object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View retval = view;
            ViewHolderCollection holderCollection;
            ViewHolderPrize holderPrize;

            int type = getItemViewType(position);


            switch (type) {
                case 0:

                    // Index into list_cur for this row; it is final so that the click listener
                    // below can read it.
                    final int real_pos = mData.get(position).second;

                    // A null view means a new row must be inflated; otherwise the holder stored in
                    // its tag is reused, so the findViewById lookups run only once per row view.
                    if (retval == null) {
                        retval = mLayoutInflater.inflate(R.layout.zvezda_item, null);

                        holderCollection = new ViewHolderCollection();
                        holderCollection.messageUsername = (TextView) retval.findViewById(R.id.message_text);
                        holderCollection.t_podkova = (TextView) retval.findViewById(R.id.t_podkova);
                        holderCollection.t_coins = (TextView) retval.findViewById(R.id.t_coins);
                        holderCollection.messagePosition = (TextView) retval.findViewById(R.id.position);
                        holderCollection.messageFotouser = (ImageView) retval.findViewById(R.id.fotouser);

                        retval.setTag(holderCollection);
                    } else {
                        holderCollection = (ViewHolderCollection) retval.getTag();
                    }

                    holderCollection.messageUsername.setText(list_cur.get(real_pos).displayname);
                    holderCollection.messagePosition.setText(Integer.toString(list_cur.get(real_pos).position));

                    holderCollection.t_podkova.setText(Integer.toString(list_cur.get(real_pos).mozg));
                    holderCollection.t_coins.setText(Integer.toString(list_cur.get(real_pos).coins));

                    // Sets the rank badge background: ranks 1–3 use recordwinner1, 4–10 use
                    // recordwinner2, and 11 and above use recordwinner3. Exactly one branch
                    // matches each rank, so a recycled row always gets its badge replaced.
                    if (list_cur.get(real_pos).position <= 3) {
                        holderCollection.messagePosition.setBackgroundResource(R.drawable.recordwinner1);
                    }
                    if (list_cur.get(real_pos).position > 3 && list_cur.get(real_pos).position <= 10) {
                        holderCollection.messagePosition.setBackgroundResource(R.drawable.recordwinner2);
                    }
                    if (list_cur.get(real_pos).position > 10) {
                        holderCollection.messagePosition.setBackgroundResource(R.drawable.recordwinner3);
                    }


                    // An empty URL goes straight to the default image. Otherwise Picasso loads the
                    // photo, fits it, crops it to a circle and falls back to deffoto on error.
                    if (!list_cur.get(real_pos).img.equals("")) {

                        Picasso.get()
                                .load(list_cur.get(real_pos).img)
                                .fit()
                                .error(R.drawable.deffoto)
                                .transform(new CircularTransformation(0))
                                .into(holderCollection.messageFotouser);
                    } else {
                        holderCollection.messageFotouser.setImageResource(R.drawable.deffoto);
                    }

                    // A new listener is set on every bind, so a recycled row opens the user it
                    // currently shows.
                    holderCollection.messageFotouser.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Opens the profile only for entries that have a UID and when more
                            // than 1000 ms have passed since the last accepted tap. The name,
                            // photo URL and UID are passed as extras.
                            if (!list_cur.get(real_pos).id_user.equals("") && (button_pressed + 1000) < System.currentTimeMillis()) {
                                button_pressed = System.currentTimeMillis();

                                Intent intent = new Intent(ZvezdaActivity.this,UserProfile.class);
                                intent.putExtra("an.osintsev.allcoinrus.username",list_cur.get(real_pos).displayname);
                                intent.putExtra("an.osintsev.allcoinrus.foto",list_cur.get(real_pos).img);
                                intent.putExtra("an.osintsev.allcoinrus.Uid",list_cur.get(real_pos).id_user);
                                startActivity(intent);
                            }
                        }
                    });

                    break;
                case 1:

                    if (retval == null) {
                        retval = mLayoutInflater.inflate(R.layout.prize_item, null);

                        holderPrize = new ViewHolderPrize();
                        holderPrize.txt_time_end = (TextView) retval.findViewById(R.id.txt_time_end);

                        retval.setTag(holderPrize);
                    } else {
                        holderPrize = (ViewHolderPrize) retval.getTag();
                    }

                    // The header row's time text is visible only on the current-period tab with a
                    // positive minute count. In every other case it is set to GONE, which also
                    // clears a state left over from before.
                    if (show_now) {
                        if (minutes > 0) {

                            holderPrize.txt_time_end.setVisibility(View.VISIBLE);

                            holderPrize.txt_time_end.setText(getResources().getString(R.string.txt_need_time) + " " + MyCode.IntToTimeRewardStr(minutes));
                        } else {
                            holderPrize.txt_time_end.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holderPrize.txt_time_end.setVisibility(View.GONE);
                    }

                    break;
            }

            return retval;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two type values used in mData (0 and 1).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is stored in each mData pair, so the header always sits at position 0
            // and user rows follow it.
            return mData.get(position).first;
        }

    }


}
