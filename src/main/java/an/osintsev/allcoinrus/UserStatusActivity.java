/*
 * Shows a one-time list of users under the "Certified" node whose numeric status lies between 2
 * and 8 inclusive, that is, users with a special role. onCreate first checks for a signed-in user,
 * then runs the query and fills the shared CityUser_list, skipping users without a photo. A query
 * error hides the progress text and shows an alert. The inner adapter draws the list in reverse
 * order using the "city" row layout. Each row shows name, city, round photo, last-report age,
 * status icon, medal, seller badge and an "advanced" badge, and tapping the photo opens that
 * user's profile.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class UserStatusActivity extends Activity {

    private FirebaseAuth mAuth;

    private ArrayList<CityUser> CityUser_list;
    private ListView        Myview;
    private myAdapter       mAdapter;
    TextView            t_dosearch;
    DatabaseReference CityRef;

    /**
     * Bit masks 2^0..2^8; mask[i] selects bit i of fullversion, so any index used must be in 0..8.
     */
    private int[] mask = {1, 2, 4, 8, 16, 32, 64, 128, 256};

    public static final long t_online = 15 * 60 * 1000;// 15 minutes in miliseconds
    public static final long minute1 = 60000;// 60 sec.
    public static final long hour1 = minute1 * 60;// 60 min.
    /**
     * One hour, not one minute: TimeFormat uses it as the end of the "minutes ago" range.
     */
    public static final long t_minute = hour1;// 60 min.
    public static final long t_hour = t_minute * 24;// 24 hours

    /**
     * Gives an age label for a past epoch-ms time. A gap of up to 15 minutes reads "online". From
     * 15 to under 60 minutes it shows whole minutes, so 45 minutes (2,700,000 ms) gives "45 " plus
     * the minute string. From 60 minutes to 24 hours it shows whole hours, so 5 hours gives "5"
     * plus the hour string. Past 24 hours it shows the date. A future time returns "".
     */
    public String TimeFormat(long time) {
        long diff = new Date().getTime() - time;

        if (diff < 0) return "";

        String timetext = "";

        if (diff <= t_online) timetext = "online";
        if (diff > t_online && diff < t_minute)
            timetext = Long.toString(diff / minute1) + " " + getResources().getString(R.string.minute);
        if (diff >= t_minute && diff <= t_hour)
            timetext = Long.toString(diff / hour1) + getResources().getString(R.string.hour);
        if (diff > t_hour) {
            timetext = DateFormat.format("dd-MM-yyyy", time).toString();
        }
        return timetext;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        t_dosearch = (TextView) findViewById(R.id.dosearch);

        setTitle(getResources().getString(R.string.statususer));

        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user the activity ends and the query is never made, so the list stays
        // unset.
        if (mAuth.getCurrentUser() == null) finish();
        else {

            CityUser_list = new ArrayList<>();
            Myview = (ListView) findViewById(R.id.list_of_city);
            mAdapter = new myAdapter(UserStatusActivity.this);
            Myview.setAdapter(mAdapter);

            CityRef=FirebaseDatabase.getInstance().getReference().child("Certified").getRef();

            // Firebase compares status as a number, so startAt(2.0).endAt(8.0) returns statuses 2
            // to 8 inclusive, sorted ascending. The list is read once, with no live updates.
            CityRef.orderByChild("status").startAt(2.0).endAt(8.0).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing before refilling prevents repeated entries if the callback fires
                    // again.
                    CityUser_list.clear();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        CityUser MessageCity = new CityUser();

                        // Missing fields default to 0, 0L or "", so the adapter can compare and
                        // print them without null checks.
                        if (snapshot.child("status").getValue(int.class) != null)
                            MessageCity.status = snapshot.child("status").getValue(int.class);
                        else MessageCity.status = 0;

                        if (snapshot.child("displayname").getValue(String.class) != null)
                            MessageCity.displayname = snapshot.child("displayname").getValue(String.class);
                        else MessageCity.displayname = "";

                        if (snapshot.child("city").getValue(String.class) != null)
                            MessageCity.city = snapshot.child("city").getValue(String.class);
                        else MessageCity.city = "";

                        if (snapshot.child("img").getValue(String.class) != null)
                            MessageCity.img = snapshot.child("img").getValue(String.class);
                        else MessageCity.img = "";

                        MessageCity.uID = snapshot.getKey();

                        if (snapshot.child("fullversion").getValue(int.class) != null)
                            MessageCity.fullversion = snapshot.child("fullversion").getValue(int.class);
                        else MessageCity.fullversion = 0;

                        if (snapshot.child("strike").getValue(int.class) != null)
                            MessageCity.strike = snapshot.child("strike").getValue(int.class);
                        else MessageCity.strike = 0;

                        if (snapshot.child("ReportTime").getValue(long.class) != null)
                            MessageCity.ReportTime = snapshot.child("ReportTime").getValue(long.class);
                        else MessageCity.ReportTime = 0;

                        if (snapshot.child("seller").getValue(Long.class) != null)
                            MessageCity.seller = snapshot.child("seller").getValue(Long.class);
                        else MessageCity.seller = 0L;

                        // advanced is read as an epoch-ms time, like seller; 0L when absent means
                        // the badge never shows.
                        if (snapshot.child("advanced").getValue(Long.class) != null)
                            MessageCity.advanced = snapshot.child("advanced").getValue(Long.class);
                        else MessageCity.advanced = 0L;

                        // Only users who have a photo URL are kept.
                        if (!MessageCity.img.equals(""))
                            CityUser_list.add(MessageCity);
                    }

                    t_dosearch.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On failure the progress text is hidden and the error text goes to a dialog
                    // via MyCode.alert.
                    t_dosearch.setVisibility(View.GONE);
                    MyCode.alert(databaseError.toString(), UserStatusActivity.this);
                }
            });
        }
    }

    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

        }

        /**
         * Counts the filled list, which is empty until the query callback has run.
         */
        public int getCount() {

            return CityUser_list.size();
        }

        /**
         * Gives back the position, not the CityUser; the rows index CityUser_list themselves.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows keep old content, so every widget below is reassigned on each bind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.city, null);
            }

            // Shows the list back to front: with 3 users, position 0 maps to index 2. Since
            // results come sorted by status ascending, status 8 users appear first.
            final int cur_position = getCount() - position - 1;

            TextView timetext = (TextView) convertView.findViewById(R.id.message_text);
            TextView message_time = (TextView) convertView.findViewById(R.id.message_time);
            TextView city_text = (TextView) convertView.findViewById(R.id.city_text);

            timetext.setText(CityUser_list.get(cur_position).displayname);
            if (!CityUser_list.get(cur_position).city.equals("")) {
                city_text.setVisibility(View.VISIBLE);
                city_text.setText(CityUser_list.get(cur_position).city);
            } else {
                city_text.setVisibility(View.GONE);
            }

            ImageView fotoUser = (ImageView) convertView.findViewById(R.id.fotouser);

            // A fresh listener per bind keeps the tap tied to the user now in this row. It sends
            // name, photo URL and database key to UserProfile.
            fotoUser.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(UserStatusActivity.this, UserProfile.class);
                    intent.putExtra(BuildConfig.APPLICATION_ID + ".username", CityUser_list.get(cur_position).displayname);
                    intent.putExtra(BuildConfig.APPLICATION_ID + ".foto", CityUser_list.get(cur_position).img);
                    intent.putExtra(BuildConfig.APPLICATION_ID + ".Uid", CityUser_list.get(cur_position).uID);
                    startActivity(intent);

                }
            });

            // A non-empty URL is loaded, fitted, cropped to a circle and replaced by the default
            // picture on error.
            if (!CityUser_list.get(cur_position).img.equals(""))
                Picasso.get().load(CityUser_list.get(cur_position).img).fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(fotoUser);
            else {
                // Cancels any load still pending for this recycled ImageView, so it cannot replace
                // the default picture once it finishes.
                Picasso.get().cancelRequest(fotoUser);
                fotoUser.setImageResource(R.drawable.deffoto);
            }

            //ReportTime
            if (CityUser_list.get(cur_position).ReportTime > 0) {
                // A ReportTime of 0 means no report. Then the label is INVISIBLE, keeping its
                // space in the layout rather than collapsing it.
                message_time.setVisibility(View.VISIBLE);
                message_time.setText(TimeFormat(CityUser_list.get(cur_position).ReportTime));
            } else {
                message_time.setVisibility(View.INVISIBLE);
            }

            // Only statuses 2 to 8 come from the query, but all cases are kept so the same mapping
            // holds for any stored value.
            ImageView statususer = (ImageView) convertView.findViewById(R.id.status);
            // Statuses 0, 1 and unlisted values hide the icon, while every other listed value shows
            // its own icon.
            switch (CityUser_list.get(cur_position).status) {
                case 9: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.robot);
                    break;
                }
                case 8: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.admin);
                    break;
                }
                case 7: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.moder);
                    break;
                }
                case 6: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.vip);
                    break;
                }
                case 4: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.verpartner);
                    break;
                }
                case 3: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.verivication);
                    break;
                }
                case 2: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.partner);
                    break;
                }
                case 1: {
                    statususer.setVisibility(View.GONE);
                    statususer.setImageResource(R.drawable.nostatus);
                    break;
                }
                case 0: {
                    statususer.setVisibility(View.GONE);
                    statususer.setImageResource(R.drawable.nostatus);
                    break;
                }
                case -1: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.auk);
                    break;
                }
                case -2: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.warning);
                    break;
                }
                case -3: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.baned);
                    break;
                }
                case -4: {
                    statususer.setVisibility(View.VISIBLE);
                    statususer.setImageResource(R.drawable.block);
                    break;
                }
                default: {
                    statususer.setVisibility(View.GONE);
                    break;
                }
            }

            // The medal shows only if the bit at the index given by the fullmask integer resource
            // is set, and that index must be 0..8. Then fullversion 258 (256 + 2) has both bits 1
            // and 8 and gets the gold medal, while 2 alone gets the plain one.
            ImageView fullver = (ImageView) convertView.findViewById(R.id.fullver);
            // gold medal when bits 1 and 8 are both set, plain medal otherwise
            if ((CityUser_list.get(cur_position).fullversion & mask[getResources().getInteger(R.integer.fullmask)]) == mask[getResources().getInteger(R.integer.fullmask)]) {
                fullver.setVisibility(View.VISIBLE);
                if (((CityUser_list.get(cur_position).fullversion & mask[1]) == mask[1] && (CityUser_list.get(cur_position).fullversion & mask[8]) == mask[8])
                )
                    fullver.setImageResource(R.drawable.gold_medal);
                else
                    fullver.setImageResource(R.drawable.medal);
            } else
                fullver.setVisibility(View.GONE);

            ImageView prodavec = (ImageView) convertView.findViewById(R.id.prodavec);

            // The seller badge stays visible while the stored expiry time is later than the device
            // clock.
            if (CityUser_list.get(cur_position).seller > new Date().getTime())
                prodavec.setVisibility(View.VISIBLE);
            else
                prodavec.setVisibility(View.GONE);

            ImageView adv = (ImageView) convertView.findViewById(R.id.advanced);

            // Works the same way for the advanced expiry: a time ahead of now shows the badge, and
            // 0 or a past time hides it.
            if (CityUser_list.get(cur_position).advanced > new Date().getTime())
                adv.setVisibility(View.VISIBLE);
            else
                adv.setVisibility(View.GONE);
            return convertView;
        }
    }

}
