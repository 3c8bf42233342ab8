/*
 * Shows the signed-in user a list of other users in one city, fetched through a Parse Cloud
 * function. onCreate reads the city from the launching intent and closes at once when no Firebase
 * user is signed in. Otherwise it calls the cloud function asynchronously, and its callback turns
 * each returned ParseObject into a CityUser, keeps those with a name and a report time, and
 * refreshes the list. The inner adapter draws each kept CityUser from the shared CityUser_list,
 * using TimeFormat for the last-report text and the mask table for the full-version medal.
 */
package an.osintsev.allcoinrus;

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

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CityActivity extends AppCompatActivity {
    /**
     * Equals one hour in milliseconds, the same as hour1; TimeFormat uses it as the bound between
     * the minutes form and the hours form.
     */
    public static final long t_minute = 3600000l;
    /**
     * Bound past which TimeFormat shows a calendar date instead of a count of hours.
     */
    public static final long t_hour = 86400000l;  //24*60*60*1000
    public static final long minute1 = 60000l;
    public static final long hour1 = 3600000l;
    /**
     * Ages up to this value, inclusive, are labelled online.
     */
    public static final long t_online = 900000l; //15*60*1000
    String cur_city = "";
    private FirebaseAuth mAuth;
    /**
     * Filled only by the cloud callback and read by every adapter method; it is created only when
     * a user is signed in, which is also the only case in which the adapter is attached.
     */
    private ArrayList<CityUser> CityUser_list;
    private ListView Myview;
    private myAdapter mAdapter;
    TextView t_dosearch;
    private LottieAnimationView animFind;


    /**
     * Turns a past epoch-millisecond time into a short age label measured from now: empty for
     * future times, "online" up to 15 minutes, whole minutes below one hour, whole hours up to one
     * day, and a dd-MM-yyyy date beyond that. Divisions truncate, so an age of 1,250,000 ms gives
     * 1250000 / 60000 = 20 minutes, and 5,400,000 ms gives 5400000 / 3600000 = 1 hour.
     */
    public String TimeFormat(long timestamp) {
        String TimeNoFormat;
        String TimeDisplay = "";
        long timetenms = new Date().getTime();
        long time_t = timetenms - timestamp;

        // A timestamp ahead of the device clock gives an empty label rather than a negative age.
        if (time_t < 0) {
            TimeDisplay = "";
            return TimeDisplay;
        } else if (time_t <= t_online) {
            TimeDisplay = "online";
        }

        if (time_t > t_online && time_t < t_minute) {
            long temp_time = time_t / minute1;
            TimeNoFormat = Long.toString(temp_time);
            TimeDisplay = TimeNoFormat + " " + getResources().getString(R.string.minute);
        }
        if (time_t >= t_minute && time_t <= t_hour) {
            long temp2_time = time_t / hour1;
            TimeNoFormat = Long.toString(temp2_time);
            // The hour count is joined to its unit with no space, unlike the minute form above.
            TimeDisplay = TimeNoFormat + getResources().getString(R.string.hour);
        }
        // The date is formatted from the original timestamp, not from the age, in the device's
        // default time zone.
        if (time_t > t_hour) TimeDisplay = DateFormat.format("dd-MM-yyyy", (timestamp)).toString();

        return TimeDisplay;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main2);


        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // The launching intent must supply this extra, because the signed-in branch calls trim()
        // on it.
        cur_city = getIntent().getStringExtra("an.osintsev.allcoinrus.cur_city");

        t_dosearch =  findViewById(R.id.dosearch);
        animFind  = findViewById(R.id.animationView);
        setTitle(cur_city);
        mAuth = FirebaseAuth.getInstance();

        Boolean checkrun = (mAuth.getCurrentUser() != null);

        // Without a signed-in Firebase user the activity closes without querying, and the list and
        // adapter are never created.
        if (!checkrun) {
            finish();
        } else {
            CityUser_list = new ArrayList<CityUser>();
            Myview = findViewById(R.id.list_of_city);

            // The adapter is attached before the query, so the list shows no rows (getCount is 0)
            // until the callback adds users and notifies it.
            mAdapter = new myAdapter(CityActivity.this);
            Myview.setAdapter(mAdapter);
            HashMap<String, Object> params = new HashMap<>();
            // The server is queried by the trimmed, upper-cased city name, so " Tula " and "TULA"
            // ask for the same city.
            params.put("big_city", cur_city.trim().toUpperCase());
            String game_id = getResources().getString(R.string.MyKey);
            String uid = getString(R.string.GarryKey);
            String Key = getString(R.string.TrueKey);
            String secretkey = getString(R.string.default_web_client_id);
            // The key for DeCode.decode is built from the TrueKey resource and the ten characters
            // at indices 4 to 13 of the web client id string, which therefore must be at least 14
            // characters long.
            String newKey = DeCode.GetKey(Key, secretkey.substring(4, 14));
            // The decoded value is sent alongside the city, under a parameter name taken from the
            // MyKey resource.
            params.put(game_id, DeCode.decode(uid, newKey));

            // The function name comes from a string resource; the result arrives later in done(),
            // which is the only place CityUser_list is filled.
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCityUser), params, new FunctionCallback<List<ParseObject>>() {
                public void done(List<ParseObject> scoreList, ParseException e) {
                    // On an error the search text and animation are hidden and the error shown; on
                    // a null result nothing changes.
                    if (e != null) {
                        t_dosearch.setVisibility(View.GONE);
                        animFind.setVisibility(View.GONE);
                        MyCode.alert(e.getMessage(), CityActivity.this);
                    } else if (scoreList != null) {
                        // Each object is mapped field by field, with defaults for absent values: 0
                        // for numbers and dates, empty strings for name and image, and false for
                        // the exchange flag.
                        for (ParseObject p : scoreList) {
                            CityUser user = new CityUser();
                            Integer tmp;
                            tmp = p.getInt("status");
                            if (tmp == null) {
                                user.status = 0;
                            } else {
                                user.status = tmp;
                            }
                            user.displayname = p.getString("displayname");
                            if (user.displayname == null)
                                user.displayname = "";
                            user.img = p.getString("img");
                            if (user.img == null) user.img = "";
                            // The uID field name is read from a string resource; unlike the name
                            // and image fields, it gets no empty-string default.
                            user.uID = p.getString(getResources().getString(R.string.UID));
                            tmp = p.getInt("fullversion");
                            if (tmp != null) {
                                user.fullversion = tmp;
                            } else {
                                user.fullversion = 0;
                            }
                            tmp = p.getInt("strike");
                            if (tmp != null) {
                                user.strike = tmp;
                            } else {
                                user.strike = 0;
                            }
                            // Dates are kept as epoch milliseconds, so the adapter can compare
                            // seller and advanced with the current time and pass ReportTime to
                            // TimeFormat.
                            Date tmpdate = p.getDate("ReportTime");
                            if (tmpdate != null) {
                                user.ReportTime  =  tmpdate.getTime();
                            } else {
                                user.ReportTime = 0;
                            }
                            tmpdate = p.getDate("seller");
                            if (tmpdate != null) {
                                user.seller  =  tmpdate.getTime();
                            } else {
                                user.seller = Long.valueOf(0);
                            }
                            tmpdate = p.getDate("advanced");
                            if (tmpdate != null) {
                                user.advanced  =  tmpdate.getTime();
                            } else {
                                user.advanced = Long.valueOf(0);
                            }
                            Boolean tmpEx;
                            tmpEx = p.getBoolean("exchange");
                            if (tmpEx==null){
                                user.exchange = false;
                            } else {
                                user.exchange = tmpEx;
                            }
                            // Only users with a non-empty name and a ReportTime above 1 are kept,
                            // so a record without ReportTime, which maps to 0, is dropped.
                            if (!user.displayname.equals("") && user.ReportTime > 1) CityUser_list.add(user);
                        }
                        // The title shows the city as passed in plus the number of kept users, for
                        // example "Tula : 12".
                        setTitle(cur_city + " : " + Integer.toString(CityUser_list.size()));
                        // Hides the searching text and animation once the list has been filled.
                        t_dosearch.setVisibility(View.GONE);
                        animFind.setVisibility(View.GONE);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                    }
            );
        }
    }
    /**
     * Renders rows from CityUser_list for the ListView; both item and id are the row position
     * itself, not the CityUser.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return CityUser_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // Rows are recycled, so every view below is set on each call, including hiding icons,
            // to clear values left over from an earlier user.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.city, null);
            }
            TextView txtView = convertView.findViewById(R.id.message_text);
            TextView txtViewTime = convertView.findViewById(R.id.message_time);
            txtView.setText(CityUser_list.get(position).displayname);
            ImageView sellericon = convertView.findViewById(R.id.prodavec);
            ImageView advancedicon = convertView.findViewById(R.id.advanced);
            ImageView icon = convertView.findViewById(R.id.fotouser);
            ImageView exchangeicon = convertView.findViewById(R.id.want_ex);
            // Tapping the photo opens UserProfile with the row's name, photo URL and uID; the
            // final position is captured by the listener, which is replaced each time the row is
            // bound.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CityActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(position).displayname);
                    intent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(position).img);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(position).uID);
                    startActivity(intent);
                }
            });


            // An empty image URL cancels a load still pending for a recycled row and uses the
            // default photo directly; a failed load falls back to the same photo.
            if (!CityUser_list.get(position).img.equals(""))
                Picasso.get()
                        .load(CityUser_list.get(position).img)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(icon);
            else {
                Picasso.get().cancelRequest(icon);
                icon.setImageResource(R.drawable.deffoto);
            }

            // Rows with a ReportTime of 0 or less keep their space in the layout but show no time.
            if (CityUser_list.get(position).ReportTime > 0) {
                txtViewTime.setVisibility(View.VISIBLE);
                txtViewTime.setText(TimeFormat(CityUser_list.get(position).ReportTime));
            } else
                txtViewTime.setVisibility(View.INVISIBLE);

            ImageView iconst = convertView.findViewById(R.id.status);
            // Statuses with no case below hide the icon.
            switch (CityUser_list.get(position).status) {
                // Negative statuses show the block, baned, warning and auk icons; 0 and 1 show
                // none; and each of 2, 3, 4 and 6 to 9 shows its own icon, while 5 falls to the
                // default and is hidden.
                case -4:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.block);
                    break;
                case -3:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.baned);
                    break;
                case -2:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.warning);
                    break;
                case -1:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.auk);
                    break;
                case 0:
                    iconst.setVisibility(View.GONE);
                    iconst.setImageResource(R.drawable.nostatus);
                    break;
                case 1:
                    iconst.setVisibility(View.GONE);
                    iconst.setImageResource(R.drawable.nostatus);
                    break;
                case 2:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.partner);
                    break;
                case 3:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.verivication);
                    break;
                case 4:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.verpartner);
                    break;
                case 6:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.vip);
                    break;
                case 7:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.moder);
                    break;
                case 8:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.admin);
                    break;
                case 9:
                    iconst.setVisibility(View.VISIBLE);
                    iconst.setImageResource(R.drawable.robot);
                    break;
                default:
                    iconst.setVisibility(View.GONE);
                    break;
            }

            ImageView imageView = convertView.findViewById(R.id.fullver);
            // The medal appears when the bit selected by the fullmask integer resource (mask[n] =
            // 2^n) is set in fullversion. It is gold when bits 1 and 8, values 2 and 256, are also
            // set: with fullversion 258 (2 + 256) and fullmask 1 the gold medal is used, while
            // with fullversion 2 alone it is the plain medal.
            if ((CityUser_list.get(position).fullversion & mask[getResources().getInteger(R.integer.fullmask)])
                    == mask[getResources().getInteger(R.integer.fullmask)]) {
                imageView.setVisibility(View.VISIBLE);
                if ((CityUser_list.get(position).fullversion & mask[1]) == mask[1] &&
                        (CityUser_list.get(position).fullversion & mask[8]) == mask[8]) {
                    imageView.setImageResource(R.drawable.gold_medal);
                } else {
                    imageView.setImageResource(R.drawable.medal);
                }
            } else imageView.setVisibility(View.GONE);

            // Seller and advanced hold times in milliseconds, and each icon shows only while its
            // time is still in the future, so the default of 0 hides it.
            if (CityUser_list.get(position).seller > new Date().getTime())
                sellericon.setVisibility(View.VISIBLE);
            else sellericon.setVisibility(View.GONE);

            if (CityUser_list.get(position).advanced > new Date().getTime())
                advancedicon.setVisibility(View.VISIBLE);
            else advancedicon.setVisibility(View.GONE);

            // The exchange icon follows the flag, which defaults to false when the server omits
            // it.
            if(CityUser_list.get(position).exchange) {
                exchangeicon.setVisibility(View.VISIBLE);
            } else {
                exchangeicon.setVisibility(View.GONE);
            }


            return convertView;
        }
    }
    /**
     * Single-bit values 2^0 through 2^8, indexed by bit number; an index outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] mask = {1, 2, 4, 8, 16, 32, 64, 128, 256};

}
