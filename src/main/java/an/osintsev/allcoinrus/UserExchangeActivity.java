/*
 * Lists online users who have at least one want, have or buy entry, with a rating, city,
 * last-report time and badges on each row. onCreate fetches the online users through a Parse cloud
 * function and copies them into all_list. GetWantHaveBuy then walks that list one user at a time
 * with a second cloud call and adds users with nonzero counts to CityUser_list, which the inner
 * adapter renders. When the last user has been handled, it hides the progress views, puts the
 * result count in the title, refreshes the adapter and calls TakeMoney(-15).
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserExchangeActivity extends AppCompatActivity  {
    private FirebaseAuth mAuth;
    private myAdapter mAdapter;
    private ListView Myview;
    /**
     * Single-bit flags indexed 0 to 8 (0x01 up to 0x100), used to test bits of a user's
     * fullversion value in getView.
     */
    private int[] mask={0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40,0x80, 0x100 };
    private LottieAnimationView animFind;
    /**
     * Only the users that passed the count check; the adapter reads this list, so it must hold
     * exactly what is shown.
     */
    private ArrayList<ExchangeUser> CityUser_list=new ArrayList<ExchangeUser>();
    /**
     * Every online user from the first cloud call, in server order; GetWantHaveBuy indexes into it
     * by position.
     */
    private ArrayList<ExchangeUser> all_list=new ArrayList<ExchangeUser>();
    TextView t_dosearch;


    /**
     * 60000*60 = 3,600,000 ms (one hour), and t_hour below is 24 times that, 86,400,000 ms;
     * TimeFormat uses both as range bounds.
     */
    public static final long t_minute=60000*60;
    public static final long t_hour=t_minute*24;
    /**
     * 900,000 ms, fifteen minutes; elapsed times up to this value are shown as "online".
     */
    public static final long t_online=60000*15;

    public static final long minute1=60000;
    public static final long hour1=minute1*60;

    // Queries the want/have/buy counts of each user in turn, keeping those with any
    private void GetWantHaveBuy(final int pos){
        // Each call issues one request and the callback starts the next position, so requests run
        // one after another; once pos reaches the size, the else branch runs once to finish.
        if (pos<all_list.size()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("UID", all_list.get(pos).uID);
            // The same key entry is built the same way in all three cloud calls in this class.
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserCountWantHaveBuy), params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap object, ParseException e) {
                    // Missing counts are treated as 0, so a user whose reply lacks all three keys
                    // is left out like one with zero counts.
                    if (e == null && object != null) {
                        Integer T_have = (Integer) object.get("have");
                        if (T_have == null) T_have = 0;
                        Integer T_buy = (Integer) object.get("buy");
                        if (T_buy == null) T_buy = 0;
                        Integer T_want = (Integer) object.get("want");
                        if (T_want == null) T_want = 0;
                        // For example have=0, buy=0, want=3 keeps the user; the counts are written
                        // onto the same ExchangeUser object that all_list holds.
                        if (T_want > 0 || T_have > 0 || T_buy > 0) {
                            ExchangeUser exchangeUser = all_list.get(pos);
                            exchangeUser.n_buy = T_buy;
                            exchangeUser.n_have = T_have;
                            exchangeUser.n_want = T_want;
                            CityUser_list.add(exchangeUser);
                        }
                        // Progress shows processed/total, e.g. "…3 / 10" after the third user; it
                        // is updated only on success.
                        t_dosearch.setText(getResources().getString(R.string.msg_dosearch) + Integer.toString(pos + 1) + " / " + Integer.toString(all_list.size()));
                        GetWantHaveBuy(pos + 1);
                    } else GetWantHaveBuy(pos + 1); // a failed call skips this user

                }
            });
        }else{
            t_dosearch.setVisibility(View.GONE);
            animFind.setVisibility(View.GONE);
            setTitle(getResources().getString(R.string.dayexchange) + ": " + Integer.toString(CityUser_list.size()));
            // mAdapter is set only when a user is signed in, so the refresh and the -15 charge
            // both depend on onCreate having reached its else branch.
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
                TakeMoney(-15);
           }

        }
    }

    /**
     * Sends the signed-in user's UID and a signed amount to a cloud function; the reply and any
     * error are ignored, and nothing is sent when no user is signed in.
     */
    private void TakeMoney(int money){
        if (mAuth.getCurrentUser()!=null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("UID", mAuth.getCurrentUser().getUid());
            params.put("money", money);
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getString(R.string.UpdateMoney), params, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> object, ParseException e) {
                  }
            });
        }
    }



    /**
     * Turns a past timestamp in ms into a label by comparing now minus time against the thresholds
     * above.
     */
    public String TimeFormat(long time){
        String Output="";
        long now = new Date().getTime();
        long elapsed=now-time;
        // A timestamp in the future gives an empty string.
        if (elapsed<0) return Output;
        if (elapsed<=t_online) Output="online";
        // Example: 20 minutes elapsed is 1,200,000 ms, above 900,000 and below 3,600,000, so this
        // gives 1,200,000/60,000 = 20 followed by the minute string.
        if ((elapsed>t_online)&&(elapsed<t_minute)) Output=  Long.toString(elapsed/ minute1)+" "+getResources().getString(R.string.minute);
        // Example: 5 hours elapsed is 18,000,000 ms, so this gives 18,000,000/3,600,000 = 5
        // followed by the hour string; exactly one hour falls here and shows 1.
        if ((elapsed>=t_minute)&&(elapsed<=t_hour)) Output=Long.toString(elapsed/ hour1)+getResources().getString(R.string.hour);
        // More than 24 hours ago shows the calendar date of the timestamp instead of an elapsed
        // amount.
        if (elapsed>t_hour) Output=DateFormat.format("dd-MM-yyyy", time).toString();
        return Output;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main2);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_dosearch=(TextView) findViewById(R.id.dosearch);
        animFind=(LottieAnimationView)findViewById(R.id.animationView);
        setTitle(getResources().getString(R.string.dayexchange));
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen closes; the else keeps the list setup and cloud
        // calls from running after finish().
        if (mAuth.getCurrentUser()==null) {
            finish();
        }else {
            Myview = (ListView) findViewById(R.id.list_of_city);
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            // First cloud call: fetches the online users; an error is shown in an alert and leaves
            // the progress views visible.
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetOnlineUser), params, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> object, ParseException e) {
                    if (e != null) {
                        MyCode.alert(e.getMessage(), UserExchangeActivity.this);
                    } else if (object != null) {
                        // Both lists are emptied before they are refilled, so a repeated callback
                        // does not add duplicates.
                        CityUser_list.clear();
                        all_list.clear();
                        ExchangeUser exchangeUser;
                        for (ParseObject cloudUser : object) {
                            exchangeUser = new ExchangeUser();
                            // Rating from the RealRaiting field, rendered later with one decimal
                            // place.
                            Float zvezda = (float) cloudUser.getDouble("RealRaiting");
                            if (zvezda == null) {
                                exchangeUser.zvezda = 0;
                            } else {
                                exchangeUser.zvezda= zvezda;
                            }
                            String s = cloudUser.getString("displayname");
                            // Missing strings become "", which getView relies on when it checks
                            // city and img for emptiness.
                            if (s == null) s = "";
                            exchangeUser.displayname = s;

                            s = cloudUser.getString("city");
                            if (s == null) s = "";
                            exchangeUser.city = s;

                            s = cloudUser.getString("img");
                            if (s == null) s = "";
                            exchangeUser.img = s;

                            // The UID field name comes from a string resource; unlike the other
                            // strings, this value is stored without an empty-string default.
                            s = cloudUser.getString(getResources().getString(R.string.UID));

                            exchangeUser.uID = s;
                            Integer stat = cloudUser.getInt("status");
                            if (stat == null) {
                                exchangeUser.status = 0;
                            } else {
                                exchangeUser.status = stat;
                            }
                            stat = cloudUser.getInt("fullversion");
                            if (stat == null) {
                                exchangeUser.fullversion = 0;
                            } else {
                                exchangeUser.fullversion = stat;
                            }
                            stat = cloudUser.getInt("count_report");
                            if (stat == null) {
                                exchangeUser.report= 0;
                            } else {
                                exchangeUser.report= stat;
                            }
                            Boolean exchange = cloudUser.getBoolean("exchange");
                            if (exchange == null) {
                                exchangeUser.exchange= false;
                            } else {
                                exchangeUser.exchange= exchange;
                            }

                            // Dates are stored as epoch milliseconds, with 0 when absent; getView
                            // treats 0 as no report time and as an expired seller or advanced
                            // date.
                            Date day = cloudUser.getDate("ReportTime");
                            if (day == null) {
                                exchangeUser.ReportTime = 0;
                            } else {
                                exchangeUser.ReportTime = day.getTime();
                            }

                            day = cloudUser.getDate("seller");
                            if (day == null) {
                                exchangeUser.seller = 0L;
                            } else {
                                exchangeUser.seller = day.getTime();
                            }
                            day  = cloudUser.getDate("advanced");
                            if (day == null) {
                                exchangeUser.advanced = 0L;
                            } else {
                                exchangeUser.advanced = day.getTime();
                            }
                            all_list.add(exchangeUser);
                        }

                        // With no online users the count pass is skipped and the progress views
                        // are hidden right away; the title shows 0 and the adapter is not
                        // refreshed.
                        if (all_list.size() > 0) {
                            GetWantHaveBuy(0);
                        } else {
                            t_dosearch.setVisibility(View.GONE);
                            animFind.setVisibility(View.GONE);
                            setTitle(getResources().getString(R.string.dayexchange) + ": " + Integer.toString(CityUser_list.size()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolderUser {
        TextView messageUsername;
        ImageView imageurl;
        TextView messageCity;
        TextView messageTime;
        TextView messageZvezda;
        TextView messagewant;
        TextView messagehave;
        TextView messagebuy;

        ImageView imagestatus;
        ImageView imagefullver;
        ImageView imageprodavec;
        ImageView imageadvanced;
        ImageView imagewant_ex;
}

    /**
     * Renders CityUser_list rows; getCount reads the list directly, so the list must not change
     * before notifyDataSetChanged is called.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public myAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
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
            ViewHolderUser holder;

            // A null convertView means a new row is inflated and its holder attached; otherwise
            // the recycled row's holder is reused and every field below is overwritten.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.city_exchange, null);
                holder = new ViewHolderUser();
                holder.messageUsername = (TextView) convertView.findViewById(R.id.message_text);
                holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.messagewant = (TextView) convertView.findViewById(R.id.want_text);
                holder.messagehave = (TextView) convertView.findViewById(R.id.have_text);
                holder.messagebuy = (TextView) convertView.findViewById(R.id.buy_text);


                holder.messageCity = (TextView) convertView.findViewById(R.id.city_text);
                holder.imageurl = (ImageView) convertView.findViewById(R.id.fotouser);

                holder.imagestatus=(ImageView) convertView.findViewById(R.id.status);
                holder.imagefullver=(ImageView) convertView.findViewById(R.id.fullver);
                holder.imageprodavec=(ImageView) convertView.findViewById(R.id.prodavec);
                holder.imageadvanced=(ImageView) convertView.findViewById(R.id.advanced);
                holder.imagewant_ex=(ImageView) convertView.findViewById(R.id.want_ex);
                holder.messageZvezda=(TextView) convertView.findViewById(R.id.report2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderUser) convertView.getTag();
            }

            // Rating rounded half-up to one decimal, then the report count, e.g. 4.25 with 2
            // reports shows "4.3(2)".
            holder.messageZvezda.setText(new BigDecimal(CityUser_list.get(position).zvezda).setScale(1,BigDecimal.ROUND_HALF_UP)+"("+Integer.toString(CityUser_list.get(position).report)+")");

            holder.messagewant.setBackgroundResource(R.drawable.textwinner2);
            holder.messagehave.setBackgroundResource(R.drawable.textwinner1);
            holder.messagebuy.setBackgroundResource(R.drawable.textwinner3);

            holder.messageUsername.setText(CityUser_list.get(position).displayname);
            holder.messagewant.setText(Integer.toString(CityUser_list.get(position).n_want));
            holder.messagehave.setText(Integer.toString(CityUser_list.get(position).n_have));
            holder.messagebuy.setText(Integer.toString(CityUser_list.get(position).n_buy));


            // Empty city hides the field with GONE, so it takes no space; a recycled row gets
            // VISIBLE back when a city is present.
            if (!CityUser_list.get(position).city.equals("")){
                holder.messageCity.setVisibility(View.VISIBLE);
                holder.messageCity.setText(CityUser_list.get(position).city);
            }else {
                holder.messageCity.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so that it captures this row's position and
            // not the position of the row it was recycled from.
            holder.imageurl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(UserExchangeActivity.this, UserProfile.class);
                    myIntent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(position).displayname);
                    myIntent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(position).img);
                    myIntent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(position).uID);
                    startActivity(myIntent);
                }
            });

            // Picasso fits the photo to the view, crops it to a circle and falls back to the
            // default drawable on load error; with no URL, the default is set directly, replacing
            // any photo left from a recycled row.
            if (!CityUser_list.get(position).img.equals("")) {
                Picasso.get()
                        .load(CityUser_list.get(position).img)
                        .error(R.drawable.deffoto)
                        .fit()
                        .transform(new CircularTransformation(0))
                        .into(holder.imageurl);
            } else {
                holder.imageurl.setImageResource(R.drawable.deffoto);
            }

            // With no report time the field becomes INVISIBLE, keeping its space so the row layout
            // does not shift.
            if (CityUser_list.get(position).ReportTime>0) {
                holder.messageTime.setVisibility(View.VISIBLE);
                holder.messageTime.setText(TimeFormat(CityUser_list.get(position).ReportTime));
            }else   holder.messageTime.setVisibility(View.INVISIBLE);

            // Negative statuses and 2 to 9 show a badge; 0 and 1 hide the view with GONE and also
            // set the blank drawable.
            switch (CityUser_list.get(position).status) {
                case -4:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.block); break;
                case -3:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.baned); break;
                case -2:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.warning); break;
                case -1:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.auk); break;
                case 0:
                    holder.imagestatus.setVisibility(View.GONE);
                    holder.imagestatus.setImageResource(R.drawable.nostatus); break;
                case 1:
                    holder.imagestatus.setVisibility(View.GONE);
                    holder.imagestatus.setImageResource(R.drawable.nostatus); break;
                case 2:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.partner); break;
                case 3:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.verivication); break;
                case 4:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.verpartner); break;
                case 6:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.vip); break;
                case 7:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.moder); break;
                case 8:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.admin); break;
                case 9:
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.robot); break;
            }

            // The medal appears when fullversion has the bit chosen by the fullmask resource
            // index; it is gold when bits 0x02 and 0x100 are also both set, e.g. fullversion 258
            // (0x102), and a plain medal otherwise.
            if ((CityUser_list.get(position).fullversion&mask[getResources().getInteger(R.integer.fullmask)])==mask[getResources().getInteger(R.integer.fullmask)]) {
                holder.imagefullver.setVisibility(View.VISIBLE);
                if (((CityUser_list.get(position).fullversion & mask[1]) == mask[1])&&((CityUser_list.get(position).fullversion & mask[8]) == mask[8]))
                    holder.imagefullver.setImageResource(R.drawable.gold_medal);
                else
                holder.imagefullver.setImageResource(R.drawable.medal);}
            else   holder.imagefullver.setVisibility(View.GONE);



            // seller and advanced hold expiry times in ms: the icon shows only while that time is
            // still ahead of now, and a missing date (0) always hides it.
            if (CityUser_list.get(position).seller>(new Date().getTime()))
                holder.imageprodavec.setVisibility(View.VISIBLE);
                else   holder.imageprodavec.setVisibility(View.GONE);
            if (CityUser_list.get(position).advanced>(new Date().getTime()))
                holder.imageadvanced.setVisibility(View.VISIBLE);
                else   holder.imageadvanced.setVisibility(View.GONE);

            // The exchange flag defaults to false, so users without it get no icon.
            if (CityUser_list.get(position).exchange)
                holder.imagewant_ex.setVisibility(View.VISIBLE);
            else   holder.imagewant_ex.setVisibility(View.GONE);

            return convertView;
        }
    }

}
