/*
 * Searches users on the Parse backend and lists the matches. onCreate reads a search type and text
 * from the intent and closes at once if no Firebase user is signed in. Otherwise it builds the
 * parameter map for the chosen field and calls a cloud function in the background. The callback
 * turns each returned ParseObject into a CityUser and keeps those with a display name and a report
 * time. It then retitles the screen with the count and refreshes myAdapter, which reads the same
 * CityUser_list field for every row and uses TimeFormat for the last-seen text.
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

public class GetUserActivity extends AppCompatActivity {

    /**
     * Lengths in milliseconds used as divisors in TimeFormat: one hour and one minute.
     */
    public static final long hour1 = 60 * 60000L;
    public static final long minute1 = 60000L;

    /**
     * Band limits for TimeFormat, as the code uses them: t_hour is 24 hours, t_minute is 60
     * minutes and t_online is 15 minutes.
     */
    public static final long t_hour=3600000L * 24L;
    public static final long t_minute=60000L * 60L;
    public static final long t_online=60000L * 15L;

    /**
     * Picks one band for the time since the timestamp. Up to 15 minutes gives "online". Under an
     * hour gives whole minutes, a space and the minute string. Up to 24 hours gives whole hours
     * with the hour string attached directly. Beyond that it gives the calendar date. Example: 20
     * minutes ago gives 1200000 / 60000 = 20 minutes, and 3.5 hours ago gives 12600000 / 3600000 =
     * 3 hours.
     */
    public String TimeFormat(long time) {

        long elapsed = new Date().getTime() - time;

        // A timestamp later than the device clock yields an empty string.
        if((elapsed<0)) return "";
        String s="";

        if ((elapsed<=t_online)) {
            s= "online";
        }

        if ((elapsed>t_online) & (elapsed<t_minute)) {
            long minutes=elapsed / minute1;

            s=Long.toString(minutes)+" "+ getResources().getString(R.string.minute);
        }

        // Exactly 60 minutes lands here rather than in the minute band, because the minute test is
        // strict, and exactly 24 hours still shows as 24 hours.
        if ((elapsed>=t_minute) & (elapsed<=t_hour)) {

            long hour=elapsed / hour1 ;
            s = Long.toString(hour)+getResources().getString(R.string.hour);
        }

        if (elapsed>t_hour) {
            s = DateFormat.format("dd-MM-yyyy", time).toString();
        }

        return s;
    }

    /**
     * Single-bit values indexed 0 to 8, used to test flags in CityUser.fullversion; mask[i] equals
     * 1 shifted left by i.
     */
    private int[] mask = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100};

    TextView t_dosearch;

    //Тип поиска: 0-по имени, 1-по городу, 2-по email, 3-uid, 4-DeviseID
    private String strfind ="Ошибка";
    private int type=0;

    private FirebaseAuth mAuth;
    private myAdapter mAdapter;
    private ArrayList<CityUser> CityUser_list;
    private ListView Myview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.city_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Type defaults to 0, the name search, when the extra is missing.
        type = getIntent().getIntExtra("an.osintsev.allcoinrus.type", 0);
        strfind=getIntent().getStringExtra("an.osintsev.allcoinrus.str");

        t_dosearch= findViewById(R.id.dosearch);

        setTitle(strfind);

        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen closes before the list, adapter or request are set
        // up.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        }

        CityUser_list = new ArrayList<>();

        Myview = findViewById(R.id.list_of_city);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);

        HashMap<String, String> params = new HashMap<>();

        // At most one search field is set, and each is normalized differently. City is
        // upper-cased, email is lower-cased, and the others are only trimmed. A type outside 0 to
        // 4 sends no search field.
        if(type==0) params.put("displayname",strfind.trim());
        if(type==1) params.put("big_city",strfind.trim().toUpperCase());
        if(type==2) params.put("email",strfind.trim().toLowerCase());
        if(type==3) params.put("UID",strfind.trim());
        if(type==4) params.put("DevaiceId",strfind.trim());

        // A value is derived from three string resources through DeCode and sent next to the
        // search field, under the parameter named by R.string.MyKey.
        String MyKey=getString(R.string.GarryKey);
        String TrueKey=getString(R.string.TrueKey);
        String Key= getString(R.string.default_web_client_id).substring(4,14);
        Key=DeCode.decode(MyKey,DeCode.GetKey(TrueKey,Key));
        params.put(getResources().getString(R.string.MyKey),Key);

        // Making Parse Request
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUser), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> users, ParseException e) {
                // On error the list stays empty, the search indicator is hidden and the error shown.
                if(e!=null) {
                    t_dosearch.setVisibility(View.GONE);
                    MyCode.alert(e.getMessage(), GetUserActivity.this);
                    return ;
                }
                if (users!=null) {

                    for (ParseObject usertranscript : users) {

                        CityUser user = new CityUser();

                        // Missing numbers, dates and booleans fall back to 0, 0L or false, and
                        // displayname, img and city fall back to empty, so getView can compare
                        // them without null checks.
                        Integer int_status = usertranscript.getInt("status");
                        if (int_status == null) {
                            user.status = 0;
                        } else {
                            user.status = int_status;
                        }

                        user.displayname = usertranscript.getString("displayname");
                        if (user.displayname == null) user.displayname = "";

                        user.img = usertranscript.getString("img");
                        if (user.img == null) user.img = "";

                        user.city = usertranscript.getString("city");
                        if (user.city == null) user.city = "";

                        user.uID=usertranscript.getString(getResources().getString(R.string.UID));

                        Integer int_fullver = usertranscript.getInt("fullversion");
                        if (int_fullver == null) {
                            user.fullversion = 0;
                        } else {
                            user.fullversion = int_fullver;
                        }

                        Integer int_strike = usertranscript.getInt("strike");
                        if (int_strike == null) {
                            user.strike = 0;
                        } else {
                            user.strike = int_strike;
                        }

                        // Dates are kept as epoch milliseconds so TimeFormat and the badge tests
                        // in getView can compare them with the current time.
                        Date date_report = usertranscript.getDate("ReportTime");
                        if (date_report == null) {
                            user.ReportTime = 0;
                        } else {
                            user.ReportTime = date_report.getTime();
                        }

                        //продавец
                        Date date = usertranscript.getDate("seller");
                        // seller and advanced hold expiry times, and getView shows their badges
                        // only while these lie in the future.
                        if (date == null) {
                            user.seller = 0L;
                        } else {
                            user.seller = date.getTime();
                        }

                        date = usertranscript.getDate("advanced");
                        if (date == null) {
                            user.advanced = 0L;
                        } else {
                            user.advanced = date.getTime();
                        }

                        Boolean bol_exchange= usertranscript.getBoolean("exchange");
                        if (bol_exchange == null) {
                            user.exchange = false;
                        } else {
                            user.exchange = bol_exchange;
                        }

                        // Users without a name, or with a report time of 1 ms or less, are left
                        // out of the list; the 0 default for a missing date counts as 1 ms or
                        // less.
                        if(!user.displayname.equals("") & (user.ReportTime>1L)) {
                            CityUser_list.add(user);
                        }
                    }

//тут все пользователи загружены

                    setTitle(strfind+" : " + Integer.toString(CityUser_list.size()));
                    // The searching indicator is hidden once results arrive, whether or not any
                    // user was kept.
                    t_dosearch.setVisibility(View.GONE);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();


 }

 }});
        }

    /**
     * Adapter over the activity's CityUser_list; it holds no data of its own, so getCount and
     * every row read the list directly.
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
            // Returns the position rather than the CityUser; rows and the click handler index
            // CityUser_list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each view below is set in both branches of its condition to
            // clear whatever a previous row left behind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.city, null);
            }

            TextView message_text = convertView.findViewById(R.id.message_text);
            TextView message_time = convertView.findViewById(R.id.message_time);

            message_text.setText(CityUser_list.get(position).displayname);
            TextView city_text = convertView.findViewById(R.id.city_text);
            if(!CityUser_list.get(position).city.equals("")) {
                city_text.setVisibility(View.VISIBLE);
                city_text.setText(CityUser_list.get(position).city);
            } else city_text.setVisibility(View.GONE);

            ImageView imageView = convertView.findViewById(R.id.fotouser);
            // The listener captures this row's position and opens UserProfile with that user's
            // name, picture URL and uID.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(GetUserActivity.this, UserProfile.class);
                    i.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(position).displayname);
                    i.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(position).img);
                    i.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(position).uID);
                    startActivity(i);

                }
            });

            // With a URL, Picasso loads the picture fitted through CircularTransformation and
            // falls back to deffoto on error. With no URL, any pending load on this recycled view
            // is cancelled first, so it cannot overwrite the default image.
            if (!CityUser_list.get(position).img.equals("")) {
                Picasso.get()
                        .load(CityUser_list.get(position).img)
                        .error(R.drawable.deffoto)
                        .fit().transform(new CircularTransformation(0))
                        .into(imageView);
            } else {  Picasso.get().cancelRequest(imageView);
                imageView.setImageResource(R.drawable.deffoto);
            }

            // A non-positive report time hides the text with INVISIBLE, which keeps its space in
            // the row layout.
            if(CityUser_list.get(position).ReportTime>0L) {
                message_time.setVisibility(View.VISIBLE);
                message_time.setText(TimeFormat(CityUser_list.get(position).ReportTime));
            } else message_time.setVisibility(View.INVISIBLE);

            ImageView status_img =convertView.findViewById(R.id.status);
            // Negative statuses get warning-type icons, 0, 1 and unlisted values hide the icon, and
            // 2 and above get role icons.
            switch (CityUser_list.get(position).status) {

                case -1: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.auk);
                    break; //Выползающая змея

                case -2: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.warning);
                    break; //Предупреждение от модератора
                case -3: status_img.setVisibility(View.VISIBLE);

                    status_img.setImageResource(R.drawable.baned);
                    break; //Бан до модератора
                case -4: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.block);
                    break; //Блокировка аккаунта

                case 0: status_img.setVisibility(View.GONE);
                    status_img.setImageResource(R.drawable.nostatus);
                    break; //Нет статуса
                case 1: status_img.setVisibility(View.GONE);
                    status_img.setImageResource(R.drawable.nostatus);
                    break; //Нет статуса

                case 2: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.partner);
                    break; //Партнер не подтвержден

                case 3: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.verivication);
                    break;  //Подтвержден без звания
                case 4: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.verpartner);
                    break; //    Verified Partner
                case 6: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.vip);
                    break; //VIP
                case 7: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.moder);
                    break; //Helper
                case 8: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.admin);
                    break;//Admin
                case 9: status_img.setVisibility(View.VISIBLE);
                    status_img.setImageResource(R.drawable.robot);
                    break;   //Robot
                default: status_img.setVisibility(View.GONE);
                    break;
            }

            ImageView Zoloto=convertView.findViewById(R.id.fullver);



            // The medal appears when the bit chosen by R.integer.fullmask is set in fullversion.
            // It is gold only if bits 0x02 and 0x100 are also both set. Example: 0x106 has both
            // bits and gets gold, while 0x006 gets the plain medal, provided its fullmask bit is
            // set.
            if((CityUser_list.get(position).fullversion & mask[getResources().getInteger(R.integer.fullmask)]) ==mask[getResources().getInteger(R.integer.fullmask)]) {
                Zoloto.setVisibility(View.VISIBLE);
                if(((CityUser_list.get(position).fullversion & mask[1])==mask[1]) &((CityUser_list.get(position).fullversion & mask[8]) == mask[8])) {
                    Zoloto.setImageResource(R.drawable.gold_medal);
                } else {
                    Zoloto.setImageResource(R.drawable.medal);
                }
            } else {
                Zoloto.setVisibility(View.GONE);

            }

            ImageView seller = convertView.findViewById(R.id.prodavec);

            // The seller badge shows while the stored expiry is later than now, so the 0L default
            // keeps it hidden.
            if (CityUser_list.get(position).seller > (new Date()).getTime()) {
                seller.setVisibility(View.VISIBLE);
            } else {
                seller.setVisibility(View.GONE);
            }

            ImageView advanced = convertView.findViewById(R.id.advanced);

            // Same expiry rule as the seller badge, applied to the advanced time.
            if (CityUser_list.get(position).advanced > (new Date()).getTime()) {
                advanced.setVisibility(View.VISIBLE);
            } else {
                advanced.setVisibility(View.GONE);
            }

            ImageView exchange = convertView.findViewById(R.id.want_ex);
            if(CityUser_list.get(position).exchange){
                exchange.setVisibility(View.VISIBLE);
            } else exchange.setVisibility(View.GONE);


            return convertView;
        }
    }

    }
