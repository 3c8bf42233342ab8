/*
 * Finds other users who want the coin passed in by id, and ranks those who hold coins the current
 * user wants. WantList asks a Parse cloud function for everyone seeking the coin. HaveList then
 * walks that result one user at a time, with each callback starting the next request, and stores
 * two counts per user in lists kept parallel to the user list. When the walk reaches the end,
 * ExchangeList keeps the users with a nonzero want count, sorts them, refreshes the adapter and
 * may charge a fee based on the size extra. TimeFormat turns a timestamp into a short age text.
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BestWantExchangeActivity extends Activity
{
    /**
     * Holds one hour (3,600,000 ms); TimeFormat uses it as the border between the minutes text and
     * the hours text.
     */
    public static final long t_minute = 1000 * 60 * 60;  // 1 час
    /**
     * Holds one day (86,400,000 ms); TimeFormat shows any age above it as a date.
     */
    public static final long t_hour = 1000 * 60 * 60 * 24; // 1 день
    public static final long minute1 = 1000 * 60; // 1 минута
    public static final long hour1 = 1000 * 60 * 60; //  1 час
    /**
     * TimeFormat prints ages of up to 15 minutes (900,000 ms) as online.
     */
    public static final long t_online = 1000 * 60 * 15;  // 15 минут
    /**
     * Coin id read from the intent; it stays -1 when the extra is missing.
     */
    private int id_monet = -1;
    /**
     * Size extra, 0 when absent; it is used only to choose the fee in ExchangeList.
     */
    private int size = 0;
    private int[] mask = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100 };
    private FirebaseAuth mAuth;
    private ListView Myview;
    private myAdapter mAdapter;
    private ArrayList<SwapUser> CityUser_list; // Множество пользователей
    /**
     * Holds indices into CityUser_list, not users, in display order; the adapter's row count is
     * the size of this list.
     */
    private ArrayList<Integer>  listRazdel;         // индексы пользователей в списке
    /**
     * want_list and have_list each grow by one entry per finished HaveList request, so entry i
     * belongs to CityUser_list entry i, and have_list.size() is the next user to query.
     */
    private ArrayList<Integer>  want_list;
    private ArrayList<Integer>  have_list;
    /**
     * Progress text showing how many users have been checked; it is hidden once the list is ready.
     */
    TextView t_dosearch;
    private LottieAnimationView animFind;       // анимация

    /**
     * Charges take by sending its negative as the money change to the cloud function, along with
     * the user's UID and the same key entry the other calls use. The reply and any error are
     * ignored, and nothing is sent when no user is signed in.
     */
    private void TakeMoney(int take)
    {
        if(mAuth.getCurrentUser() != null)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("UID", mAuth.getCurrentUser().getUid());
            params.put("money", -take);                                // списываем плату
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getString(R.string.UpdateMoney), params, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> object, ParseException e) {
                }
            });
        }
   }

        //---------------------------------------------------------------------------------------------
    public void WantList()  // пользователи, которые ищут монету id_monet (кроме себя)
    {
        // Runs once from onCreate. The callback fills CityUser_list and then starts HaveList. An
        // error shows an alert, and a null list with no error ends processing here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("idMonet", id_monet);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetWantMonet), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e)
            {
                if (e != null)
                {
                    MyCode.alert(e.getMessage(), BestWantExchangeActivity.this);
                } else if (object != null)
                {
                    for (ParseObject row : object)
                    {
                        ParseObject user = row.getParseObject("Certified_TO");
                        String uid = row.getString(getResources().getString(R.string.UID));
                        // Skips rows with no linked user object or no UID, and skips the signed-in
                        // user's own row. onCreate only reaches WantList after checking for a
                        // signed-in user.
                        if( user == null || uid == null || uid.equals(mAuth.getCurrentUser().getUid()) ) continue;
                        SwapUser swapUser = new SwapUser();
                        swapUser.uID = uid;
                        // Only non-null profile fields overwrite the SwapUser values; missing
                        // fields keep whatever SwapUser starts with.
                        if( user.getString("displayname") != null ) swapUser.displayname = user.getString("displayname");
                        if( user.getString("city") != null ) swapUser.city = user.getString("city");
                        if( user.getString("img") != null ) swapUser.img = user.getString("img");
                        CityUser_list.add(swapUser);
                    }
                    // Runs even when no rows passed; HaveList then goes straight to ExchangeList,
                    // which shows an empty list.
                    HaveList();
                }
            }
        });
     }

    //---------------------------------------------------------------------------------------------
    public void HaveList()  // по очереди: сколько моих монет он ищет (have) и сколько его монет ищу я (want)
    {
        // The next user to query is the number of answers already stored, so each call handles one
        // user and the requests run one after another. Example: with 3 users, calls run for pos 0,
        // 1 and 2, and the call with pos 3 reaches ExchangeList.
        final int pos = have_list.size();
        if( pos < CityUser_list.size() )
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("HaveUser", mAuth.getCurrentUser().getUid());
            params.put("WantUser", CityUser_list.get(pos).uID);
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserObmenCount), params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap object, ParseException e)
                {
                    if (e != null)
                    {
                        MyCode.alert(e.getMessage(), BestWantExchangeActivity.this);
                    } else if (object != null)
                    {
                        // Missing counts are stored as 0, which keeps both lists aligned with
                        // CityUser_list.
                        Integer have = (Integer) object.get("have");
                        Integer want = (Integer) object.get("want");
                        have_list.add(have == null ? 0 : have);
                        want_list.add(want == null ? 0 : want);
                        // Shows progress as pos + 1 of the total, e.g. "2 / 5" after the second of
                        // five users.
                        t_dosearch.setText(getResources().getString(R.string.msg_dosearch) + Integer.toString(pos + 1) + " / " + Integer.toString(CityUser_list.size()));
                        // Recurses through the callback: the next call reads the new have_list
                        // size and moves on. An error or a null reply sends no further request.
                        HaveList();
                    }
                }
            });
        }
        else ExchangeList();
 }
    //---------------------------------------------------------------------------------------------------------------------------
    public void ExchangeList()  // остаются те, у кого есть нужные мне монеты, по убыванию их числа
    {
        // Runs only once have_list and want_list hold one entry per user, so every get(i) stays in
        // range.
        for (int i = 0; i < CityUser_list.size(); i++)
        {
            CityUser_list.get(i).n_have = have_list.get(i);
            CityUser_list.get(i).n_want = want_list.get(i);
            // Users with a want count of 0 are left out of the display, but they still receive
            // their counts.
            if( want_list.get(i) > 0 ) listRazdel.add(i);
        }
        // Sorts the indices by want count, largest first. Example: want_list [2, 0, 5] gives
        // listRazdel [0, 2], which sorts to [2, 0].
        Collections.sort(listRazdel, (a, b) -> Integer.compare(want_list.get(b), want_list.get(a)));
        t_dosearch.setVisibility(View.GONE);
        animFind.setVisibility(View.GONE);
        setTitle(getResources().getString(R.string.bestwantexchange) + ": " + Integer.toString(listRazdel.size()));
        // After the refresh, the fee follows size: above 100 takes 10, above 20 takes 3, and 20 or
        // less takes nothing. For example, size 50 takes 3.
        mAdapter.notifyDataSetChanged();
        // плата та же, что показал QueryShopActivity3
        if( size > 100 ) TakeMoney(10);
        else if( size > 20 ) TakeMoney(3);
    }
    //---------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main2);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        // Both extras come from the starting intent, with defaults of -1 and 0.
        id_monet = intent.getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
        size = intent.getIntExtra("an.osintsev.allcoinrus.size", 0);

        t_dosearch= (TextView) findViewById(R.id.dosearch);
        animFind= (LottieAnimationView) findViewById(R.id.animationView);

        this.setTitle(getResources().getString(R.string.bestwantexchange));

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Without a signed-in user the activity closes before any list or request is set up, since
        // later steps read the user's UID.
        if(currentUser == null)
        {
            BestWantExchangeActivity.this.finish();
            return;
        }
        // The lists and the adapter must exist before WantList runs, because its callbacks fill
        // these lists and ExchangeList refreshes the adapter.
        CityUser_list = new ArrayList<SwapUser>();
        listRazdel = new ArrayList<Integer>();
        want_list = new ArrayList<Integer>();
        have_list = new ArrayList<Integer>();

        Myview = (ListView) findViewById(R.id.list_of_city); // вывод списка
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);

        WantList();

    } // onCreate
//------------------------------------------------------------------------------------------------------------------------------------------
    public class myAdapter extends BaseAdapter // задание параметров каждого элемента списка
    {
        private LayoutInflater mLayoutInflater;

        public myAdapter (Context context)
        {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount ()
        {
            // Counts only the filtered users, so positions index into listRazdel.
            return listRazdel.size();
        }

        @Override
        public Object getItem (int position)
        {
            return position;
        }

        @Override
        public long getItemId (int position)
        {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when one is given; every field below is set again so the row
            // shows the new user.
            if (convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.swap_exchange, null);
            }

            // Turns the display position into the user's index in CityUser_list.
            final int userIndex = listRazdel.get(position);

            TextView messageTextView = (TextView) convertView.findViewById(R.id.message_text);
            TextView wantTextView = (TextView) convertView.findViewById(R.id.want_text);
            TextView haveTextView = (TextView) convertView.findViewById(R.id.have_text);

            messageTextView.setText(CityUser_list.get(userIndex).displayname);
            wantTextView.setText(Long.toString(CityUser_list.get(userIndex).n_want));
            haveTextView.setText(Long.toString(CityUser_list.get(userIndex).n_have));

            TextView cityTextView = (TextView) convertView.findViewById(R.id.city_text); // город пользователя
            // An empty city hides the view, so a recycled row never keeps an earlier user's city.
            if(!CityUser_list.get(userIndex).city.equals(""))
            {
                cityTextView.setVisibility(View.VISIBLE);
                cityTextView.setText(CityUser_list.get(userIndex).city);
            }
            else
                cityTextView.setVisibility(View.GONE);

            ImageView img = (ImageView) convertView.findViewById(R.id.fotouser);
            // The listener is replaced on each bind and captures this row's userIndex. A tap
            // therefore opens the profile of the user now shown, passing that user's name, photo
            // and UID.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(BestWantExchangeActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(userIndex).displayname);
                    intent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(userIndex).img);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(userIndex).uID);
                    startActivity(intent);
                }
            });

            // An empty img shows the default picture. Otherwise Picasso loads the avatar fitted
            // and circular, and falls back to the default picture on error.
            if(!CityUser_list.get(userIndex).img.equals("")) // загрузка аватара
                Picasso.get().load(CityUser_list.get(userIndex).img)
                        .error(R.drawable.deffoto).fit().transform(new CircularTransformation(0))
                        .into(img);
            else
                img.setImageResource(R.drawable.deffoto);
            return convertView;
        } //getView
    }

    /**
     * Returns a short age text for a time given in ms since the epoch; a time in the future gives
     * an empty string.
     */
    public String TimeFormat(long mess_time)
    {
        Date now = new Date();
        long d = now.getTime() - mess_time;
        if(d<0) return "";
        String mess = "";

        // Ranges are checked in turn: up to 15 minutes gives online, and below one hour gives
        // whole minutes. For example, 40 minutes gives "40 " followed by the minute word.
        if(d <= t_online)
            mess = "online";

        if(d > t_online && d < t_minute)
        {
            long min = d/minute1;
            mess = Long.toString(min) + " " + getResources().getString(R.string.minute);
        }

        // From one hour to one day the text shows whole hours, with no space before the hour word;
        // e.g. 5.5 hours gives "5" followed by the hour word.
        if(d >= t_minute && d <= t_hour)
        {
            long hour = d/hour1;
            mess = Long.toString(hour) + getResources().getString(R.string.hour);
        }

        // Anything older than a day shows the date as day-month-year.
        if(d > t_hour)
        {
            mess = DateFormat.format("dd-MM-yyyy", mess_time).toString();
        }

        return mess;
    }
}
