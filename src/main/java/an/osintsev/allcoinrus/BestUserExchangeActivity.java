/*
 * Builds a ranked list of other users who are exchange partners for the signed-in user and charges
 * for the search once it completes. The work is a chain of cloud calls, each started from the
 * previous one's callback. GetWantHaveBuy() checks that the user has at least 5 wanted and 5
 * offered coins. GetListUser() then loads the online users into all_list, and GetWantHaveBuy(pos)
 * queries each of them in turn, copying matches into CityUser_list. At the end the matches are
 * sorted, the adapter redraws from CityUser_list, and TakeMoney(-35) is sent. Both lists are
 * shared fields, read by the callbacks and by myAdapter.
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

public class BestUserExchangeActivity extends AppCompatActivity
        {

    /**
     * Progress and failure messages go here; it is hidden, along with the animation, once the
     * search finishes.
     */
    TextView t_dosearch;
    private LottieAnimationView animFind;
    public static final long t_minute = 60*60*1000;                     // 1 час
    /**
     * One day in milliseconds (86,400,000); TimeFormat uses it as the boundary between an hour
     * count and a calendar date.
     */
    public static final long t_hour = 24*60*60*1000;                    // 24 часа
    public static final long minute1 = 60*1000;
    public static final long hour1 = 60*minute1;
    /**
     * 15 minutes (900,000 ms); a ReportTime no older than this is shown as "online".
     */
    public static final long t_online = 15*minute1;

    private myAdapter mAdapter;
    /**
     * mask[i] equals 1 << i for i from 0 to 8, so any index into it, including the
     * R.integer.fullmask resource value, must stay in 0..8.
     */
    private int[] mask ={0x00000001,0x00000002,0x00000004,0x00000008,0x00000010,0x00000020,0x00000040,0x00000080,0x00000100};

    private FirebaseAuth mAuth;

    /**
     * Users with nonzero have and want counts against the current user; this is the list the
     * adapter displays.
     */
    private ArrayList<ExchangeUser> CityUser_list = new ArrayList<>();  // Массив обменников
    /**
     * Every online user except the current one, walked by index in GetWantHaveBuy(pos).
     */
    private ArrayList<ExchangeUser> all_list      = new ArrayList<>();  // Массив обменников - всех нашли

    private ListView Myview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main2);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // скрываем куб ввода

        t_dosearch = findViewById(R.id.dosearch);                      // у нас тут тоже есть информационное окно сообщений
        animFind   = findViewById(R.id.animationView);

        setTitle(getResources().getString(R.string.bestexchange));

        mAuth = FirebaseAuth.getInstance();

        // Without a signed-in user there is no UID for the requests, so the screen closes before
        // any list is built.
        if( mAuth.getCurrentUser() == null )
        {
            finish();
        }else
        {
            Myview = findViewById(R.id.list_of_city);                   // Массив с данными
            mAdapter = new myAdapter(this);
            Myview.setAdapter(mAdapter);

            // Starts the call chain; everything after this runs from cloud callbacks.
            GetWantHaveBuy();
        }
    }

    /**
     * Asks the server for the current user's own want and have counts and continues only if both
     * are at least 5. Want is checked first, so a user short on both sees only the want message.
     * For example, want=7 and have=3 gives the second alert and stops the chain.
     */
    private void GetWantHaveBuy()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        // The parameter name comes from a string resource and its value is produced by DeCode from
        // other resources; every request in this class sends the same pair.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserCountWantHaveBuy), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap user, ParseException e) {
                // On an error only the alert is shown; the progress text and animation stay as
                // they were.
                if (e != null)
                {
                    MyCode.alert(e.getMessage(), BestUserExchangeActivity.this);
                } else if (user != null)
                {

                    // A missing count is treated as 0, which then fails the minimum of 5.
                    Integer have =  (Integer) user.get("have");
                    if( have == null ) have = 0;
                    Integer want = (Integer) user.get("want");
                    if( want == null ) want = 0;

                    if( want<5 )
                    {
                        MyCode.alert("Необходимо минимальное количество разыскиваемых монет = 5.\nЗапрос не выполнен, плата не будет списана!", BestUserExchangeActivity.this);
                        t_dosearch.setText("Запрос не выполнен...");
                    }else if( have<5 )
                    {
                        MyCode.alert("Необходимо минимальное количество монет выставленных на обмен = 5.\nЗапрос не выполнен, плата не будет списана!", BestUserExchangeActivity.this);
                        t_dosearch.setText("Запрос не выполнен...");
                    }else
                    {
                        GetListUser();
                    }
                }
            }
        });
    }

    /**
     * Loads the online users and turns each ParseObject into an ExchangeUser, substituting an
     * empty string or zero for absent fields. Both lists are cleared first, so repeating the call
     * does not duplicate entries.
     */
    private void GetListUser()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetOnlineUser), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> user, ParseException e) {
                if (e != null)
                {
                    MyCode.alert(e.getMessage(), BestUserExchangeActivity.this);
                } else if (user != null)
                {
                    ExchangeUser oneuser;

                    CityUser_list.clear();
                    all_list.clear();

                    for(ParseObject mOnline : user)
                    {
                        oneuser = new ExchangeUser();

                        Float zvezda = (float) mOnline.getDouble("RealRaiting");
                        if( zvezda==null ) oneuser.zvezda = 0;
                        else oneuser.zvezda = zvezda;

                        oneuser.displayname = mOnline.getString("displayname");
                        if( oneuser.displayname==null ) oneuser.displayname = "";

                        oneuser.city = mOnline.getString("city");
                        if( oneuser.city==null ) oneuser.city = "";

                        oneuser.img = mOnline.getString("img");
                        if( oneuser.img==null ) oneuser.img = "";

                        oneuser.uID = mOnline.getString(getResources().getString(R.string.UID));

                        Integer status = mOnline.getInt("status");
                        if( status ==null ) oneuser.status = 0;
                        else oneuser.status = status;

                        Integer fullversion = mOnline.getInt("fullversion");
                        if( fullversion ==null ) oneuser.fullversion = 0;
                        else oneuser.fullversion = fullversion;

                        Integer count_report = mOnline.getInt("count_report");
                        if( count_report ==null ) oneuser.report = 0;
                        else oneuser.report = count_report;

                        Boolean exchange = mOnline.getBoolean("exchange");
                        if( exchange ==null ) oneuser.exchange = false;
                        else oneuser.exchange = exchange;

                        // Dates are stored as epoch milliseconds, with 0 meaning absent. getView
                        // tests ReportTime > 0 and compares seller and advanced against the
                        // current time, so 0 hides all three indicators.
                        Date ReportTime = mOnline.getDate("ReportTime");
                        if( ReportTime==null ) oneuser.ReportTime = 0;
                        else oneuser.ReportTime = ReportTime.getTime();

                        Date prodavec = mOnline.getDate("seller");
                        if( prodavec==null ) oneuser.seller = 0L;
                        else oneuser.seller = prodavec.getTime();

                        Date advanced = mOnline.getDate("advanced");
                        if( advanced==null ) oneuser.advanced = 0L;
                        else oneuser.advanced = advanced.getTime();

                        // The current user's own record is parsed but dropped here, so it is never
                        // queried or listed.
                        if( oneuser.uID.equals(mAuth.getCurrentUser().getUid()) ) continue; // себя не добавляем
                        all_list.add(oneuser);

                    }//for(ParseObject mOnline : user)

                    // If nobody else is online, no per-user calls are made, the title shows a
                    // count of 0 and TakeMoney is not called.
                    if( all_list.size() >0 )
                    {
                        GetWantHaveBuy(0);
                    }else
                    {
                        t_dosearch.setVisibility(View.GONE);
                        animFind.setVisibility(View.GONE);
                        setTitle(getResources().getString(R.string.bestexchange)+": "+Integer.toString(CityUser_list.size()));
                    }
                }

            }
        });
    }

    /**
     * Queries one candidate per call; each callback starts the call for pos+1, so requests go
     * strictly one after another in list order. When pos reaches the list size, the finishing
     * branch runs. For example, with 3 users the calls are for 0, 1 and 2, and then the branch at
     * pos=3 sorts and displays.
     */
    private void GetWantHaveBuy(final int pos)
    {
        if( pos < all_list.size() )
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("HaveUser", mAuth.getCurrentUser().getUid());
            // The current user is sent as HaveUser and the candidate as WantUser; the server
            // answers with have and want counts for this pair.
            params.put("WantUser", all_list.get(pos).uID);
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserObmenCount), params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap user, ParseException e) {
                    if (e == null && user != null)
                    {
                            Integer have =  (Integer) user.get("have");
                            if( have == null ) have = 0;
                            Integer want = (Integer) user.get("want");
                            if( want == null ) want = 0;

                            // A user is kept only if both counts are positive. For example,
                            // have=4, want=0 gives min 0 and is dropped, while have=3, want=2 is
                            // kept.
                            if( Math.min(have,want)>0 )
                            {
                                // The same object held in all_list receives the counts and is
                                // shared by both lists.
                                ExchangeUser oneuser = all_list.get(pos);
                                oneuser.n_have = have;
                                oneuser.n_want = want;
                                CityUser_list.add(oneuser);
                            }
                            // Progress counts finished queries, for example the msg_dosearch text
                            // followed by "2 / 10" after the second of ten.
                            t_dosearch.setText(getResources().getString(R.string.msg_dosearch)+Integer.toString(pos+1)+" / "+Integer.toString(all_list.size()));
                            GetWantHaveBuy(pos+1);
                    }
                    else GetWantHaveBuy(pos+1); // a failed call skips this user

                }
            });
        }else
        {
            // All candidates are done: the progress views are hidden and the title shows how many
            // matches were found.
            t_dosearch.setVisibility(View.GONE);
            animFind.setVisibility(View.GONE);
            setTitle(getResources().getString(R.string.bestexchange)+": "+Integer.toString(CityUser_list.size()));
            // Теперь надо отсортировать... (по убыванию min(have, want))
            if( CityUser_list.size()>0 )
            {
                int j,m,n;

                // Bubble sort, descending by min(n_have, n_want). A swap happens only when the
                // left key is smaller, so each pass moves the smallest of positions 0..j to j, and
                // equal keys keep their server order. For example, mins [1,3,2] become [3,1,2] and
                // then [3,2,1] on pass j=2, and pass j=1 makes no swap.
                for(j=CityUser_list.size()-1;j>0;j--)
                {

                    for(n=0,m=n+1;n<j;n++,m++)
                    {
                        if( Math.min(CityUser_list.get(n).n_have,CityUser_list.get(n).n_want) < Math.min(CityUser_list.get(m).n_have,CityUser_list.get(m).n_want) )
                        {
                            ExchangeUser user = CityUser_list.get(n);
                            CityUser_list.set(n,CityUser_list.get(m));
                            CityUser_list.set(m,user);
                        }
                    }
                }
            }


            // Sorting is finished before the refresh, so the list appears already ranked; the -35
            // change is requested only on this path.
            if( mAdapter!=null )
            {
                mAdapter.notifyDataSetChanged(); // вывод результат на экран
                TakeMoney(-35);
            }
        }
    }

    /**
     * Sends a signed change of money for the current user to the UpdateMoney function. The
     * callback does not examine the result or the error.
     */
    private void TakeMoney(final int moneytake)
    {
        if( mAuth.getCurrentUser()!= null )
        {
            HashMap<String, Object> params = new HashMap<>();          // формируем первичные данные для отправки на сервер
            params.put("UID", mAuth.getCurrentUser().getUid());
            params.put("money", moneytake);                            // на сколько изменить
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getString(R.string.UpdateMoney), params, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> object, ParseException e) {
                }
            });
        }
    }

    /**
     * Row widgets are cached in the convertView tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolderUser {
        TextView messageUsername;
        TextView messageCity;
        TextView messageTime;
        TextView messagewant;
        TextView messagehave;
        TextView messageZvezda;
        ImageView imageurl;
        ImageView imagestatus;
        ImageView imagefullver;
        ImageView imageprodavec;
        ImageView imageadvanced;
        ImageView imagewant_ex;
    }

    /**
     * Reads CityUser_list directly; getCount follows its current size, so the list must be
     * refreshed through notifyDataSetChanged after it changes.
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
            // Returns the position itself rather than the ExchangeUser.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // General ListView optimization code.
            ViewHolderUser holder;
            // Reused rows arrive with the previous user's state. The photo and the city, time,
            // full-version, seller, advanced and exchange indicators are each set in both branches
            // of their tests, so none of them carries over.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.best_exchange, null);
                holder = new ViewHolderUser();
                holder.messageUsername = convertView.findViewById(R.id.message_text);
                holder.messageTime = convertView.findViewById(R.id.message_time);
                holder.messagewant = convertView.findViewById(R.id.want_text);
                holder.messagehave = convertView.findViewById(R.id.have_text);
                holder.messageCity  = convertView.findViewById(R.id.city_text);
                holder.imageurl = convertView.findViewById(R.id.fotouser);
                holder.imagestatus = convertView.findViewById(R.id.status);
                holder.imagefullver = convertView.findViewById(R.id.fullver);
                holder.imageprodavec = convertView.findViewById(R.id.prodavec);
                holder.imageadvanced = convertView.findViewById(R.id.advanced);
                holder.imagewant_ex = convertView.findViewById(R.id.want_ex);
                holder.messageZvezda = convertView.findViewById(R.id.report2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderUser) convertView.getTag();
            }

            holder.messageUsername.setText(CityUser_list.get(position).displayname);
            holder.messagewant.setText(Long.toString(CityUser_list.get(position).n_want));
            holder.messagehave.setText(Long.toString(CityUser_list.get(position).n_have));

            // Looks up the same view that the holder holds as messageCity.
            TextView messageCity = convertView.findViewById(R.id.city_text);
            if( !CityUser_list.get(position).city.equals("") )
            {
                messageCity.setVisibility(View.VISIBLE);
                messageCity.setText(CityUser_list.get(position).city);
            }else
            {
                messageCity.setVisibility(View.GONE);
            }

            // Tapping the photo opens UserProfile with the name, image URL and uid of the user at
            // this row's position.
            holder.imageurl.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(BestUserExchangeActivity.this,UserProfile.class);
                    profile.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(position).displayname);
                    profile.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(position).img);
                    profile.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(position).uID);
                    startActivity(profile);
                }
            });

            if( !CityUser_list.get(position).img.equals("") )
            {
                // The image is loaded from its URL and falls back to deffoto on error. It is sized
                // to fit the view and cropped by CircularTransformation.
                Picasso.get()
                    .load(CityUser_list.get(position).img)
                    .error(R.drawable.deffoto)
                    .fit()
                    .transform(new CircularTransformation(0))
                    .into(holder.imageurl);
            }else
            {
                holder.imageurl.setImageResource(R.drawable.deffoto);
            }

            // INVISIBLE, unlike GONE, keeps the time's space in the row layout when no ReportTime
            // exists.
            if( CityUser_list.get(position).ReportTime >0 )
            {
                holder.messageTime.setVisibility(View.VISIBLE);
                holder.messageTime.setText(TimeFormat(CityUser_list.get(position).ReportTime));
            }else
            {
                holder.messageTime.setVisibility(View.INVISIBLE);
            }

            // Codes 0 and 1 hide the status icon, negative codes show block, ban, warning or
            // automatic-ban icons, and the other listed codes show role icons.
            switch (CityUser_list.get(position).status) {
                case -4: // BLOCK
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.block);
                    break;
                case -3: // baned
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.baned);
                    break;
                case -2: // warning
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.warning);
                    break;
                case -1: // automatic ban
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.auk);

                    break;
                case 1:
                case 0:  // NULL (nostatus)
                    holder.imagestatus.setVisibility(View.GONE);
                    holder.imagestatus.setImageResource(R.drawable.nostatus);
                    break;
                case 2: // partner
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.partner);
                    break;
                case 6: // vip
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.vip);
                    break;
                case 3: // Verifikation
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.verivication);
                    break;
                case 4: // Verifikation partner
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.verpartner);
                    break;
                case 7: // moderator
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.moder);
                    break;
                case 8: // admin
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.admin);
                    break;
                case 9: // robot
                    holder.imagestatus.setVisibility(View.VISIBLE);
                    holder.imagestatus.setImageResource(R.drawable.robot);
                    break;

            }

            // The bit selected by the fullmask resource decides whether any medal shows. When it
            // is set, the gold medal needs bits 1 and 8 as well (0x2 and 0x100). For example, a
            // value with the fullmask bit plus 0x102 shows gold.
            if( (CityUser_list.get(position).fullversion & mask[getResources().getInteger(R.integer.fullmask)] )==  mask[getResources().getInteger(R.integer.fullmask)] )
            {
                holder.imagefullver.setVisibility(View.VISIBLE);
                if( (CityUser_list.get(position).fullversion & mask[1] )==  mask[1] &&
                        (CityUser_list.get(position).fullversion & mask[8] )==  mask[8] )
                    holder.imagefullver.setImageResource(R.drawable.gold_medal);
                else
                    holder.imagefullver.setImageResource(R.drawable.medal); // a full version

            }else
            {
                holder.imagefullver.setVisibility(View.GONE);
            }

            // The badge shows only while the stored time is later than now, so a past time or 0
            // hides it; the advanced check below works the same way.
            if( CityUser_list.get(position).seller > new Date().getTime()) // продавец
                holder.imageprodavec.setVisibility(View.VISIBLE);
            else
                holder.imageprodavec.setVisibility(View.GONE);

            if( CityUser_list.get(position).advanced > new Date().getTime()) // расширенный аккант
                holder.imageadvanced.setVisibility(View.VISIBLE);
            else
                holder.imageadvanced.setVisibility(View.GONE);

            // The exchange flag comes straight from the user's "exchange" field, with false when
            // it is absent.
            if( CityUser_list.get(position).exchange ) //показываем виртуальную кнопку
            {
                holder.imagewant_ex.setVisibility(View.VISIBLE);
            }else
            {
                holder.imagewant_ex.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    /**
     * Turns a past epoch time into a label relative to now. Up to 15 minutes gives "online", under
     * an hour gives whole minutes, 1 to 24 hours gives whole hours, and older times give a
     * dd-MM-yyyy date. For example, a delta of 9,000,000 ms becomes 9,000,000 / 3,600,000 = 2,
     * then the hour string. A time in the future leaves the label empty.
     */
    public String TimeFormat(long time)
    {
        // размеры в милисекундах
        // минута = 60*1000
        // час = 60*60*1000 = 3 600 000
        // сутки = 24*60*60*1000 = 86 400 000
        // неделя = 7*24*60*60*1000 = 604 800 000
        // месяц = 30*24*60*60*1000 = 2 592 000 000
        // год = 365*24*60*60*1000 = 31 536 000 000
        String format="";
        // Can be negative when the stored time is ahead of the device clock; the delta>=0 test
        // then skips all formats.
        long delta = new Date().getTime() - time;

        if( delta>=0 )
        {
            if( delta<= t_online )  // 15 мин
                format = "online";

            if( delta> t_online && delta<hour1 )  // прошло времени от 15 мин до 1 часа
                format = Long.toString(delta/minute1)+" "+getResources().getString(R.string.minute);

            if( delta>=hour1 && delta<= t_hour )  // прошло времени чуть больше часа, но мЕньше суток
                format = Long.toString(delta/hour1)+getResources().getString(R.string.hour);

            if( delta> t_hour )  // прошло времени больше суток
                format = DateFormat.format("dd-MM-yyyy", time).toString();
        }
        return format;
    }
}
