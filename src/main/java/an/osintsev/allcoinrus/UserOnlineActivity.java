/*
 * Lists other users returned by a Parse Cloud function, with the list's purpose picked by the
 * integer "type" extra of the launching Intent. onCreate sets the title for that type and closes
 * the screen if no Firebase user is signed in. Otherwise it calls the matching cloud function in
 * the background. The callback copies each returned ParseObject into a ReportUser in
 * ReportUser_list, hides the searching indicator and notifies the adapter. myAdapter reads that
 * shared list on every bind, showing name, city, photo, last-seen text from TimeFormat, rating and
 * badges; tapping a photo opens UserProfile.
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

public class UserOnlineActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    TextView t_dosearch;
    private myAdapter mAdapter;
    private ListView Myview;
    private LottieAnimationView animFind;
    /**
     * Single-bit masks indexed by bit number 0–8; getView tests fullversion against
     * mask[fullmask], mask[1] (value 2) and mask[8] (value 256).
     */
    private int[] mask={1, 2, 4, 8, 16, 32, 64, 128, 256};
    /**
     * Holds 60 minutes (3,600,000 ms), so t_hour below comes to 24 hours, the age past which
     * TimeFormat shows a date instead of relative text.
     */
    public static final long t_minute=60*60*1000;//60 минут
    public static final long t_hour=24*t_minute;//24часа
    public static final long t_online=15*60*1000;//15 минут
    public static final long minute1=60*1000;//1 минута
    public static final long hour1=60*minute1;//1 час
    /**
     * Filled only by the cloud callback and read by position in myAdapter, so every change to it
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<ReportUser> ReportUser_list =new ArrayList<ReportUser>();
    /**
     * Read from the Intent in onCreate and defaults to -1, which matches no title and no cloud
     * function; getView also checks it for the ranking layout.
     */
    private int type = 0;
    /**
     * Builds last-seen text from the age of an epoch-millisecond timestamp, each range tested in
     * turn and at most one matching: up to 15 minutes gives "online", under an hour whole minutes,
     * one to 24 hours whole hours, older the date as dd-MM-yyyy. For example an age of 130 minutes
     * matches the hour range and gives 130/60 = 2 followed by the hour string.
     */
    public String TimeFormat(long t){
        Date now = new Date();
        long diff = now.getTime() - t;
        // A timestamp later than the device clock gives no text rather than a negative age.
        if (diff < 0)return "";// не надо показывать
        String s="";
        if(diff  <= t_online)s="online";
        if(diff  >  t_online && diff < hour1)s=Long.toString(diff / minute1)+" "+getResources().getString(R.string.minute);
        if(diff  >= hour1 && diff <= t_hour)s=Long.toString(diff / hour1)+getResources().getString(R.string.hour);
        if(diff > t_hour)s=DateFormat.format("dd-MM-yyyy", t).toString();
        return s;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main2);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_dosearch =findViewById(R.id.dosearch);
        animFind = findViewById(R.id.animationView);
        type=getIntent().getIntExtra("an.osintsev.allcoinrus.type",-1);
        if(type==0)setTitle(getResources().getString(R.string.dayuser));
        if(type==1)setTitle(getResources().getString(R.string.statususer));
        if(type==2)setTitle(getResources().getString(R.string.traiting));
        if(type==3)setTitle("Хочу меняться");
        if(type==4)setTitle(getResources().getString(R.string.seller_menu));
        if(type==5)setTitle(getResources().getString(R.string.extanded_section));
        mAuth = FirebaseAuth.getInstance();
        // With no signed-in Firebase user the activity closes before any adapter or cloud call is
        // set up.
        if (mAuth.getCurrentUser() == null) {
            finish();
        }
        else
        {
            Myview = findViewById(R.id.list_of_city);
            mAdapter =new myAdapter(this);
            Myview.setAdapter(mAdapter);
            // Stays empty for an unknown type, which skips the cloud call entirely; types 4 and 5
            // call the same function and differ only in the extra parameter added below.
            String nameFunction="";
            if(type == 0)nameFunction=getResources().getString(R.string.GetOnlineUser);
            if(type == 1)nameFunction=getResources().getString(R.string.GetStatusUser);
            if(type == 2)nameFunction=getResources().getString(R.string.GetBestUser);
            if(type == 3)nameFunction=getResources().getString(R.string.GetExchangeUser);
            if(type == 4)nameFunction=getResources().getString(R.string.GetUser);
            if(type == 5)nameFunction=getResources().getString(R.string.GetUser);
            if(!nameFunction.equals("")) {
                HashMap<String, Object> params = new HashMap<>();
                // Each call carries a key parameter produced by DeCode from three string
                // resources, one of them the 10 characters at indexes 4 to 13 of
                // default_web_client_id.
                params.put(getResources().getString(R.string.MyKey),
                        DeCode.decode(getString(R.string.GarryKey),
                                DeCode.GetKey(getString(R.string.TrueKey),
                                        getString(R.string.default_web_client_id).substring(4,14))));
                if(type == 4)params.put(getResources().getString(R.string.seller_item),1);
                if(type == 5)params.put(getResources().getString(R.string.advanced_item),1);
                // Runs in the background; results arrive only in done, the one place
                // ReportUser_list is cleared and refilled.
                ParseCloud.callFunctionInBackground(nameFunction, params, new FunctionCallback<List<ParseObject>>() {
                    public void done(List<ParseObject> ret, ParseException e) {
                        if (e == null) {
                            // A null result without an error leaves the list, title and search
                            // indicator unchanged.
                            if (ret != null) {
                                // Clearing first makes the list hold only the latest response, so
                                // rows never repeat.
                                ReportUser_list.clear();
                                for (ParseObject po : ret) {
                                    ReportUser mdata=new ReportUser();
                                    Float zvezda = (float)po.getDouble("RealRaiting");
                                    if (zvezda == null) mdata.zvezda = 0F;
                                    else mdata.zvezda = zvezda;
                                    // Missing string fields become empty strings because getView
                                    // compares displayname, city and img with equals("") directly.
                                    mdata.displayname = po.getString("displayname");
                                    if(mdata.displayname == null) mdata.displayname = "";
                                    mdata.city = po.getString("city");
                                    if(mdata.city == null) mdata.city = "";
                                    mdata.img = po.getString("img");
                                    if(mdata.img == null) mdata.img = "";
                                    // The id key name comes from a string resource; this id is
                                    // what the photo click hands to UserProfile.
                                    mdata.uID =po.getString( getResources().getString(R.string.UID));
                                    Integer sta = po.getInt("status");
                                    if(sta == null)mdata.status = 0;
                                    else mdata.status=sta;
                                    Integer fver = po.getInt("fullversion");
                                    if(fver == null)mdata.fullversion = 0;
                                    else mdata.fullversion = fver;
                                    Integer rep = po.getInt("count_report");
                                    if(rep == null)mdata.report = 0;
                                    else mdata.report = rep;
                                    Boolean bex = po.getBoolean("exchange");
                                    if(bex == null) mdata.exchange = false;
                                    else mdata.exchange=bex;
                                    // A missing date is stored as 0, which getView treats as no
                                    // last-seen time and as an expired seller or extended mark.
                                    Date dtime = po.getDate("ReportTime");
                                    if(dtime==null)mdata.ReportTime= 0;
                                    else mdata.ReportTime = dtime.getTime();
                                    Date dseller = po.getDate("seller");
                                    if(dseller==null)mdata.seller= 0L;
                                    else mdata.seller = dseller.getTime();
                                    Date dadv = po.getDate("advanced");
                                    if(dadv==null)mdata.advanced= 0L;
                                    else mdata.advanced = dadv.getTime();
                                    ReportUser_list.add(mdata);
                                }
                                // The search text and animation are hidden only after a
                                // successful, non-null response.
                                t_dosearch.setVisibility(View.GONE);
                                animFind.setVisibility(View.GONE);
                                // Only types 0 and 3 add a count to the title; for example 12
                                // users gives the online title followed by ": 12".
                                if(type == 0)setTitle(getResources().getString(R.string.dayuser)+": "+Integer.toString(ReportUser_list.size()));
                                if(type == 3)setTitle("Хочу меняться: "+Integer.toString(ReportUser_list.size()));
                                if(mAdapter != null)mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On failure the error message is shown in an alert and the list keeps
                            // what it held before.
                            MyCode.alert(e.getMessage(), UserOnlineActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds ReportUser_list entries to rows inflated from the topuser layout, reusing row views
     * through ViewHolderUser tags.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count follows the list size, so notifyDataSetChanged after the callback rebuilds
            // the list makes new rows appear.
            return ReportUser_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ReportUser; code needing the data indexes
            // ReportUser_list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolderUser holder;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.topuser, null);

                    holder = new ViewHolderUser();
                    holder.messageUsername = convertView.findViewById(R.id.message_text);
                    holder.messageTime = convertView.findViewById(R.id.message_time);
                    holder.messageCity = convertView.findViewById(R.id.city_text);
                    holder.messageZvezda = convertView.findViewById(R.id.report2);
                    holder.zvez=convertView.findViewById(R.id.zvez);
                    holder.imageurl = (ImageView) convertView.findViewById(R.id.fotouser);
                    holder.imagestatus = (ImageView) convertView.findViewById(R.id.status);
                    holder.imagefullver = (ImageView) convertView.findViewById(R.id.fullver);
                    holder.imageprodavec = (ImageView) convertView.findViewById(R.id.prodavec);
                    holder.imageadvanced = (ImageView) convertView.findViewById(R.id.advanced);
                    holder.want_ex=(ImageView)convertView.findViewById(R.id.want_ex);
                    convertView.setTag(holder);
                } else {
                    // get holder back...much faster than inflate
                    holder = (ViewHolderUser) convertView.getTag();
                }
            // The rating shows only when at least one report exists; for example zvezda 4.25 with
            // 12 reports is rounded half up to one decimal and shows "4.3(12)".
            if(ReportUser_list.get(position).report > 0) {
                holder.messageZvezda.setVisibility(View.VISIBLE);
                holder.zvez.setVisibility(View.VISIBLE);
                holder.messageZvezda.setText(new BigDecimal(ReportUser_list.get(position).zvezda)
                        .setScale(1, BigDecimal.ROUND_HALF_UP)+"("+Integer.toString(ReportUser_list.get(position).report)+")");

            }else{
                holder.messageZvezda.setVisibility(View.GONE);
                holder.zvez.setVisibility(View.GONE);
            }
            // In type 2 each row gets a 1-based rank, so position 0 reads "1. name"; a blank name
            // shows neither rank nor name.
            if(type==2){
                if(!ReportUser_list.get(position).displayname.equals(""))
                    holder.messageUsername.setText(Integer.toString(position+1)+ ". "+ReportUser_list.get(position).displayname);
                else  holder.messageUsername.setText("");
            }
            else
                holder.messageUsername.setText(ReportUser_list.get(position).displayname);
                // An empty city clears the text so a recycled row does not keep the earlier user's
                // city.
                if(!ReportUser_list.get(position).city.equals("")){
                    holder.messageCity.setVisibility(View.VISIBLE);
                    holder.messageCity.setText(ReportUser_list.get(position).city);
                }
                else  {
                    holder.messageCity.setText("");
                }
            // The listener is replaced on each bind, so a recycled row opens the profile of the
            // user now at this position.
            holder.imageurl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i=new Intent(UserOnlineActivity.this,UserProfile.class);
                        i.putExtra("an.osintsev.allcoinrus.Uid",ReportUser_list.get(position).uID);
                        i.putExtra("an.osintsev.allcoinrus.username",ReportUser_list.get(position).displayname);
                        i.putExtra("an.osintsev.allcoinrus.foto",ReportUser_list.get(position).img);
                        startActivity(i);
                    }
                });
            // An empty img cancels a load still pending for a recycled row and shows the default
            // photo; a failed load falls back to the same drawable.
            if (!ReportUser_list.get(position).img.equals("")) {
                    Picasso
                            .get()
                            .load(ReportUser_list.get(position).img)
                            .error(R.drawable.deffoto)
                            .fit()
                            .transform(new CircularTransformation(0))
                            .into(holder.imageurl);
                }
                else {
                    Picasso.get().cancelRequest(holder.imageurl);
                    holder.imageurl.setImageResource(R.drawable.deffoto);
                }
            // A ReportTime of 0 means no date came back; INVISIBLE hides the time but keeps its
            // space in the row.
            if(ReportUser_list.get(position).ReportTime > 0) {
                    holder.messageTime.setVisibility(View.VISIBLE);
                    holder.messageTime.setText(TimeFormat(ReportUser_list.get(position).ReportTime));
                }
                else holder.messageTime.setVisibility(View.INVISIBLE);
                switch (ReportUser_list.get(position).status)
                {
                    case -4: //заблокирован
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.block);
                        break;
                    case -3: //бан
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.baned);
                        break;
                    case -2: //варнинг
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.warning);
                        break;
                    case -1:
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.auk);
                        break;
                    // Statuses 0 and 1 both hide the status icon, as do unlisted ones.
                    case 0: //нет статуса
                        holder.imagestatus.setVisibility(View.GONE);
                        holder.imagestatus.setImageResource(R.drawable.nostatus);
                        break;
                    case 1: //нет статуса
                        holder.imagestatus.setVisibility(View.GONE);
                        holder.imagestatus.setImageResource(R.drawable.nostatus);
                        break;
                    case 2: //партнер
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.partner);
                        break;
                    case 3: //верификация
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.verivication);
                        break;
                    case 4: //вер партнер
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.verpartner);
                        break;
                    case 6: //клуб
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.vip);
                        break;
                    case 7: //модер
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.moder);
                        break;
                    case 8: //админ
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.admin);
                        break;
                    case 9:
                        holder.imagestatus.setVisibility(View.VISIBLE);
                        holder.imagestatus.setImageResource(R.drawable.robot);
                        break;
                    default: // неизвестный статус
                        holder.imagestatus.setVisibility(View.GONE);
                        break;
                }
                // The medal needs the bit picked by the fullmask integer resource, which must be
                // 0–8 to index mask; with that bit set, bits 1 and 8 together give the gold medal
                // and anything else the plain one. For example fullversion 258 (256 + 2) has both,
                // so it shows gold whenever its fullmask bit is also set.
                if( (ReportUser_list.get(position).fullversion&mask[getResources().getInteger(R.integer.fullmask)])==mask[getResources().getInteger(R.integer.fullmask)])
                {
                    holder.imagefullver.setVisibility(View.VISIBLE);
                    if(((ReportUser_list.get(position).fullversion&mask[1])==mask[1])&& ((ReportUser_list.get(position).fullversion&mask[8])==mask[8]))
                    {
                        holder.imagefullver.setImageResource(R.drawable.gold_medal);
                    }
                    else
                    {
                        holder.imagefullver.setImageResource(R.drawable.medal);
                    }

                }
                else
                {
                    holder.imagefullver.setVisibility(View.GONE);
                }
            // seller and advanced hold expiry times in epoch milliseconds; each badge shows only
            // while its time is still ahead of now, so 0 never shows.
            Date now = new Date();
            long sellerUntil=ReportUser_list.get(position).seller;
            if( sellerUntil>now.getTime()){
                holder.imageprodavec.setVisibility(View.VISIBLE);
            }else{
                holder.imageprodavec.setVisibility(View.GONE);
            }
            long advancedUntil=ReportUser_list.get(position).advanced;
            if( advancedUntil>now.getTime()){
                holder.imageadvanced.setVisibility(View.VISIBLE);
            }else{
                holder.imageadvanced.setVisibility(View.GONE);
            }
            // The exchange flag defaults to false when missing, hiding this icon.
            if(ReportUser_list.get(position).exchange)holder.want_ex.setVisibility(View.VISIBLE);
            else holder.want_ex.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Child views of one row, stored as the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolderUser {
        TextView messageCity,messageTime,messageUsername,messageZvezda;
        ImageView zvez,imageurl,imagestatus,imagefullver,imageprodavec,imageadvanced,want_ex;
    }
}
