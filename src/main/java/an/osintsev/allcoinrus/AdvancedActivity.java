/*
 * Shows the users whose "advanced" timestamp in the Certified database node still lies in the
 * future, loaded once when the screen opens. onCreate closes the screen when no user is signed in.
 * Otherwise it runs one ordered Firebase query and turns each child into a CityUser, using
 * defaults for missing fields and dropping users without a photo URL, then refreshes the adapter.
 * myAdapter reads the shared CityUser_list in reverse order and builds each row from its fields.
 * It uses TimeFormat for the last-report label and the current clock for the seller and advanced
 * badges. Tapping a row's photo opens UserProfile for that user.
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

public class AdvancedActivity extends Activity {

    /**
     * Filled only by the query callback and read by the adapter; it is empty until the data
     * arrives, so the list starts with no rows.
     */
    private ArrayList<CityUser> CityUser_list;
    private ListView Myview;
    private myAdapter mAdapter;
    public static final long minute1 = 1000L*60; //минута в миллисекундах
    public static final long hour1 = 1000L*60*60; //час в миллисекундах
    public static final long t_online = 1000L*60*15; // 15 минут отображается статус online
    /**
     * Despite its name, this is the one-hour upper bound for the minutes label, while t_hour is
     * the one-day upper bound for the hours label.
     */
    public static final long t_minute = 1000L*60*60; // час отображать раздел минут
    public static final long t_hour = 1000L*60*60*24; // сутки час
    private FirebaseAuth mAuth;
    TextView t_dosearch;
    DatabaseReference CityRef;
    /**
     * Single-bit values indexed by bit position, so mask[i] equals 2 to the power i; they test
     * bits of CityUser.fullversion.
     */
    private int[] mask = new int[]{1, 2, 4,8,16,32,64,128,256};

    /**
     * Turns a past millisecond timestamp into a relative label by comparing its age with the
     * thresholds above. An age up to 15 minutes gives "online", under an hour gives whole minutes,
     * one hour to one day gives whole hours, and anything older gives a dd-MM-yyyy date; a future
     * timestamp gives an empty string. For example, an age of 20 minutes passes the second test
     * and gives 20 followed by the minute word, while an age of exactly 60 minutes falls to the
     * hours test and gives 1.
     */
    public String TimeFormat(long LongTime){
        long elapsed = new Date().getTime() - LongTime;
        if (elapsed<0) return("");
        String x_time = "";
        if (elapsed<=t_online) x_time = "online";

        if ((elapsed>t_online) && (elapsed<t_minute))
            x_time = Long.toString(elapsed/minute1) + " "+getResources().getString(R.string.minute);

        // Integer division truncates, so an age of 23 hours 59 minutes shows as 23.
        if ((elapsed>=t_minute) && (elapsed<=t_hour))
            x_time = Long.toString(elapsed/hour1) + getResources().getString(R.string.hour);

        if (elapsed>t_hour) {
            x_time = DateFormat.format("dd-MM-yyyy", LongTime).toString();
        }
        return(x_time);
    }

    /**
     * Adapter over CityUser_list; getItem and getItemId return the position itself, and row
     * content comes only from getView.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        /**
         * The row count follows the shared list, so the notifyDataSetChanged call after the query
         * fills the list is what makes rows appear.
         */
        public int getCount() {
            return CityUser_list.size();
        }

        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is given, so each optional view below is shown or
            // hidden in both branches and nothing from a previously bound user stays visible.
            if (view == null)
                view = mLayoutInflater.inflate(R.layout.city, null);
            // Rows are shown in reverse. The query returns users in ascending "advanced" order, so
            // position 0 shows the last element, the one with the latest expiry.
            // Final so the click listener below can capture the index.
            final int cur_position = getCount() - position - 1;
            TextView m_text = (TextView) view.findViewById(R.id.message_text);
            TextView t_text = (TextView) view.findViewById(R.id.message_time);
            TextView c_text = (TextView) view.findViewById(R.id.city_text);
            m_text.setText(CityUser_list.get(cur_position).displayname);
            // An empty city collapses the line with GONE instead of leaving blank space.
            if (!CityUser_list.get(cur_position).city.equals("")) {
                c_text.setVisibility(View.VISIBLE);
                c_text.setText(CityUser_list.get(cur_position).city);
            } else {c_text.setVisibility(View.GONE);}
            final ImageView foto = (ImageView) view.findViewById(R.id.fotouser);
            // A new listener is attached on every bind, replacing the one left on a recycled view,
            // so a tap targets the user currently shown in this row.
            foto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(AdvancedActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(cur_position).displayname);
                    intent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(cur_position).img);
                    intent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(cur_position).uID);
                    startActivity(intent);
                }
            });

            // Picasso fits the photo to the view and crops it to a circle, falling back to the
            // default picture if loading fails.
            if (!CityUser_list.get(cur_position).img.equals("")) {
                String imageUrl = CityUser_list.get(cur_position).img;
                Picasso.get().load(imageUrl).fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(foto);
            } else {
               // Cancelling first stops a still-running load for a recycled row's previous user
               // from overwriting the default picture.
               Picasso.get().cancelRequest(foto);
               foto.setImageResource(R.drawable.deffoto);
            }

            // A ReportTime of zero, the default when the field is missing, hides the label but
            // keeps its space with INVISIBLE.
            if (CityUser_list.get(cur_position).ReportTime>0){
                t_text.setVisibility(View.VISIBLE);
                t_text.setText(TimeFormat(CityUser_list.get(cur_position).ReportTime));
            } else t_text.setVisibility(View.INVISIBLE);

            ImageView status_view = (ImageView) view.findViewById(R.id.status);
            // Maps the numeric status to a badge icon; 5, values below -4 and values above 9 reach
            // the default and hide it.
            switch (CityUser_list.get(cur_position).status) {
                case -4: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.block); // заблокирован
                    break;
                }
                case -3: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.baned); // забанен
                    break;
                }
                case -2: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.warning); // желтая карточка
                    break;
                }
                case -1: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.auk); // ауткаст
                    break;
                }
                // Statuses 0 and 1 both hide the icon, as do unlisted ones.
                case 1: {
                    status_view.setVisibility(View.GONE);
                    status_view.setImageResource(R.drawable.nostatus); //аноним
                    break;
                }
                case 0: {
                    status_view.setVisibility(View.GONE);
                    status_view.setImageResource(R.drawable.nostatus); //аноним
                    break;
                }
                case 3: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.verivication); // верифицирован
                    break;
                }
                case 4: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.verpartner); // провереный
                    break;
                }
                case 2: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.partner); // партнер
                    break;
                }
                case 6: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.vip); // vip
                    break;
                }
                    // программные статусы
                case 9: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.robot); // Робот
                    break;
                }
                case 8: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.admin); // Админ
                    break;
                }
                case 7: {
                    status_view.setVisibility(View.VISIBLE);
                    status_view.setImageResource(R.drawable.moder); // Модератор
                    break;
                }
                default: {
                    status_view.setVisibility(View.GONE);
                    break;
                }
            }
            ImageView full_medal = (ImageView) view.findViewById(R.id.fullver);
            // The medal shows when the bit chosen by the integer resource fullmask is set in
            // fullversion; that resource value must lie in 0..8 to index mask.
            if ((CityUser_list.get(cur_position).fullversion & mask[getResources().getInteger(R.integer.fullmask)]) == (mask[getResources().getInteger(R.integer.fullmask)])) {
                full_medal.setVisibility(View.VISIBLE);
                boolean GGold;
                // Gold needs both bit 1 (value 2) and bit 8 (value 256), so fullversion 258
                // qualifies while 2 alone gives the plain medal.
                GGold = ((CityUser_list.get(cur_position).fullversion & mask[1]) == (mask[1]))&&((CityUser_list.get(cur_position).fullversion & mask[8]) == (mask[8])); // выдавать ли золотую медаль
                if (GGold) {
                    full_medal.setImageResource(R.drawable.gold_medal);
                } else full_medal.setImageResource(R.drawable.medal);
            } else full_medal.setVisibility(View.GONE);

            ImageView seller = (ImageView) view.findViewById(R.id.prodavec);
            // seller and advanced hold expiry times in milliseconds, and each badge shows only
            // while its expiry is later than this single clock reading.
            Date data = new Date();
            if (CityUser_list.get(cur_position).seller>data.getTime()) {
                seller.setVisibility(View.VISIBLE);
            } else {
                seller.setVisibility(View.GONE);
            }

            ImageView g_advanced = (ImageView) view.findViewById(R.id.advanced);
            if (CityUser_list.get(cur_position).advanced>data.getTime()) {
                g_advanced.setVisibility(View.VISIBLE);
            } else {
                g_advanced.setVisibility(View.GONE);
            }


            return view;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_dosearch = (TextView)findViewById(R.id.dosearch);
        setTitle(getResources().getString(R.string.extanded_section));
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the activity finishes with no query or adapter set up, and
        // CityUser_list stays null.
        if (mAuth.getCurrentUser() == null) {
            finish();
        } else {
            CityUser_list = new ArrayList<CityUser>();
            Myview = (ListView) findViewById(R.id.list_of_city);
            mAdapter =new myAdapter(this);
            Myview.setAdapter(mAdapter);
            // Points at the Certified node, the same node QueryShopActivity5 reads for a single
            // user.
            CityRef = FirebaseDatabase.getInstance().getReference().child("Certified").getRef();
            // Orders children by their advanced value and starts at the current time, so only
            // users whose advanced expiry has not yet passed come back, in ascending order. The
            // listener fires once, and the list does not update afterwards.
            CityRef.orderByChild("advanced").startAt(new Date().getTime()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing first keeps the list an exact copy of this one result.
                    CityUser_list.clear();
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        CityUser user = new CityUser();
                        // Each field is read with a null check because getValue returns null when
                        // the child is absent. Missing numbers default to 0 and missing strings to
                        // an empty string, which the adapter treats as no city, no photo or no
                        // report time.
                        if (postSnapshot.child("status").getValue(int.class)!=null){
                            user.status = postSnapshot.child("status").getValue(int.class);
                        } else {
                            user.status = 0;
                        }
                        if (postSnapshot.child("displayname").getValue(String.class)!=null){
                            user.displayname = postSnapshot.child("displayname").getValue(String.class);
                        } else {user.displayname ="";}
                        if (postSnapshot.child("city").getValue(String.class)!=null){
                            user.city = postSnapshot.child("city").getValue(String.class);
                        } else {user.city ="";}
                        if (postSnapshot.child("img").getValue(String.class)!=null){
                            user.img = postSnapshot.child("img").getValue(String.class);
                        } else {
                            user.img ="";
                        }
                        // The child key serves as the user id that the photo click passes to
                        // UserProfile.
                        user.uID = postSnapshot.getKey();
                        if (postSnapshot.child("fullversion").getValue(int.class)!=null){
                            user.fullversion = postSnapshot.child("fullversion").getValue(int.class);
                        } else {
                            user.fullversion =0;
                        }
                        if (postSnapshot.child("strike").getValue(int.class)!=null){
                            user.strike = postSnapshot.child("strike").getValue(int.class);
                        } else {
                            user.strike =0;
                        }
                        if (postSnapshot.child("ReportTime").getValue(long.class)!=null){
                            user.ReportTime = postSnapshot.child("ReportTime").getValue(long.class);
                        } else {
                            user.ReportTime =0;
                        }
                        if (postSnapshot.child("seller").getValue(Long.class)!=null){
                            user.seller = postSnapshot.child("seller").getValue(Long.class);
                        } else {
                            user.seller =0L;
                        }
                        if (postSnapshot.child("advanced").getValue(Long.class)!=null){
                            user.advanced = postSnapshot.child("advanced").getValue(Long.class);
                        } else {
                            user.advanced =0L;
                        }
                       // Users with no photo URL are left out of the list.
                       if (!(user.img).equals("")) CityUser_list.add(user);
                    }
                    // The search indicator is hidden on success, and on cancel with the error shown.
                    t_dosearch.setVisibility(View.GONE);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    t_dosearch.setVisibility(View.GONE);
                    MyCode.alert(databaseError.toString(), AdvancedActivity.this);
                }
            });
        }
    }
}
