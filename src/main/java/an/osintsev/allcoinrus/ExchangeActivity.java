/*
 * Builds a two-sided coin-swap screen between the signed-in user and another user, whose uid,
 * name, photo and optional earlier proposal arrive in the launching Intent. onCreate parses any
 * earlier proposal into id lists, binds two list adapters and starts create_base. create_base
 * loads the local catalogue on a worker thread, then asks a Parse Cloud function twice for the
 * coins each side offers, filling my_list and you_list. Ticking rows recomputes the selection
 * totals and the sdelka state that drives the central button icon; ClickSdelka then asks for
 * confirmation and exchange() sends the proposal. The adapters, the price resolver and the totals
 * all read the same shared lists and catalogue arrays, so fillData must finish before the cloud
 * results are resolved.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class ExchangeActivity extends AppCompatActivity {
    private String username = "";
    /**
     * Uid of the other user. It is sent as WantUser in the first list query, as HaveUser in the
     * second, and as id_need_user with the proposal.
     */
    private String useruID = "";
    /**
     * Photo address of the other user; an empty value shows the default avatar instead of loading
     * through Picasso.
     */
    private String foto = "";
    /**
     * Sum of every strictly positive resolved price in my_list or you_list, shown with the row
     * count under each list. It is added up once, when the list arrives.
     */
    private float myprice = 0F;
    private float youprice = 0F;
    /**
     * Sums of the positive prices of the ticked rows on each side. They are rebuilt from zero on
     * every Analyze pass and compared to choose sdelka 2 or 3.
     */
    private float myexprice = 0F;
    private float youexprice = 0F;
    /**
     * Ticked rows per side, leaving out rows priced -2. The smaller of the two divides the price
     * gap when the balance is judged.
     */
    private int n_my=0;
    private int n_you=0;
    /**
     * How many ids from the earlier proposal were found in the loaded list. The proposal size
     * minus this number is shown as the absent count.
     */
    private int my_net=0;
    private int you_net=0;

    /**
     * Result of the subscription check, false until the cloud call returns. While false, ticking a
     * coin whose id is 100000 or above opens the upgrade dialog instead.
     */
    boolean can_extanded=false;

    private myAdapter mAdapter;
    private YouAdapter yAdapter;

    private ListView Myview;
    private ListView Youview;
    private int size=0;
    /**
     * Coins the signed-in user offers (give icon) and coins the other user offers (take icon).
     * Adapter positions index straight into these lists.
     */
    private ArrayList<HaveUser> my_list = new ArrayList<>();
    private ArrayList<HaveUser> you_list = new ArrayList<>();
    private FirebaseAuth mAuth;
    private int nomatch=0;

    /**
     * Stored database mode: 0 selects the two-argument helper, and any other value, default -1,
     * selects the constructor with a mode.
     */
    private int path=-1;
    private SharedPreferences mSettings;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    /**
     * Parallel catalogue arrays filled by fillData in _id order. A coin id below 100000 is used
     * directly as the index into them, so index i holds the i-th row.
     */
    private ArrayList<Integer> list_nominal;
    private ArrayList<Integer> list_raritet;
    private ArrayList<Float> list_baseprice;
    private ArrayList<Integer> list_value;
    private ArrayList<String> list_comment;

    private String answer="";
    ImageView imageme;
    ImageView imageyou;
    ImageView i_exchange;
    TextView t_pricemeex;
    TextView t_priceyouex;
    TextView t_priceme;
    TextView t_priceyou;
    TextView t_pusto;
    TextView t_pustoex;
    private String display_name="";
    /**
     * Coin ids named in an earlier proposal, one list per side. They pre-tick rows when the lists
     * arrive, and UpdateDate uses them to adjust stock.
     */
    private ArrayList<Integer> list_checkmyid;
    private ArrayList<Integer> list_checkyouid;

    /**
     * Stored collection count plus one, read in onCreate.
     */
    int CollectionCount;

    private String editestring="";
    private SharedPreferences sp;

    /**
     * Button state: 0 before the first tap (checkboxes hidden), 1 when one side has nothing
     * ticked, 2 when the totals are too far apart, 3 when they are close enough, and 4 to 6 while
     * a received proposal is shown, chosen by type.
     */
    private int sdelka=0;
    /**
     * True while the screen shows a received proposal unchanged. The first tick on either list
     * clears it, which returns the button to the live states 1 to 3.
     */
    boolean sdelka_change=false;

    /**
     * Intent value that sets how a received proposal is shown. 0 lets the user act on it; any
     * value above 0 disables every checkbox and makes ClickSdelka do nothing.
     */
    private Integer type=0;


    /**
     * Feeds the take list from you_list. getItem returns the position itself, so handlers read
     * rows from you_list directly.
     */
    public class YouAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public YouAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return you_list.size();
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            View view = contentView;
            // Rows are recycled, so every branch below resets visibility, image, check state and
            // listeners instead of relying on the inflated defaults.
            if (view==null) view = mLayoutInflater.inflate(an.osintsev.allcoinrus.R.layout.userchange, null);
            ImageView iv=(ImageView) view.findViewById(an.osintsev.allcoinrus.R.id.fotomonet);
            final ImageView i_status=(ImageView) view.findViewById(an.osintsev.allcoinrus.R.id.statusex);
            TextView t_nal=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_nal);
            // The stock count belongs only to the user's own coins, so it is always hidden on this
            // side.
            t_nal.setVisibility(View.GONE);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ids below 100000 belong to the local catalogue that FullMonet2Activity
                    // opens; tapping the image of any other coin does nothing.
                    if (you_list.get(position).idMonet/100000==0){
                        Intent intent = new Intent(ExchangeActivity.this, FullMonet2Activity.class);
                        intent.putExtra("an.osintsev.allcoinrus.id_monet", you_list.get(position).idMonet);

                        startActivity(intent);
                    }
                }
            });

            i_status.setImageResource(an.osintsev.allcoinrus.R.drawable.take);
            // Collection index taken from the id, e.g. id 312045 gives 3 and id 845 gives 0. It
            // picks the image source, the text colour and the subscription gate.
            final int n_collection=you_list.get(position).idMonet/100000;



            // Collection 0 images come from bundled GIF assets named by Pic. Other collections
            // load from the prefix at index n_collection in collectionhttp plus Pic. Both fall
            // back to the default image when the load fails, when Pic is empty, or when the index
            // is past the array.
            if ((n_collection==0)) {
                if (!you_list.get(position).Pic.equals("")){
                    Picasso.get().load("file:///android_asset/" + you_list.get(position).Pic + ".gif")
                            .error(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
                else
                {
                    Picasso.get().load(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
            }
            else
            {
                if (n_collection<getResources().getStringArray(an.osintsev.allcoinrus.R.array.collectionhttp).length){

                    Picasso.get().load(getResources().getStringArray(an.osintsev.allcoinrus.R.array.collectionhttp)[n_collection] +
                            you_list.get(position).Pic + ".gif")
                            .error(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
                else {
                    Picasso.get().load(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
            }


            TextView t_year=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_year);
            TextView t_razdel=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_razdel);
            TextView t_namemonet=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_name);
            TextView t_nominal=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_price);

            final CheckBox checkBox=(CheckBox) view.findViewById(an.osintsev.allcoinrus.R.id.checkMonet);
            checkBox.setChecked(you_list.get(position).check);

            // Rows priced -2 can never be ticked. No checkbox shows at all until the first button
            // tap moves sdelka off 0.
            if ((you_list.get(position).price==-2F) || (sdelka==0))
                checkBox.setVisibility(View.GONE);
            else
                checkBox.setVisibility(View.VISIBLE);

            // type is set only in onCreate, so a checkbox disabled here stays disabled for the
            // life of the screen.
            if (type>0)
                checkBox.setEnabled(false);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coins outside collection 0 need the extended subscription. Without it the
                    // automatic toggle is undone and the upgrade dialog is offered; its positive
                    // button opens the shop.
                    if (!((can_extanded) || (n_collection==0))){
                        checkBox.setChecked(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeActivity.this,an.osintsev.allcoinrus.R.style.MyAlertDialog);
                        builder.setTitle(getResources().getString(an.osintsev.allcoinrus.R.string.extanded_section));
                        builder.setMessage(getResources().getString(an.osintsev.allcoinrus.R.string.msg_Extanded));


                        builder.setNegativeButton(android.R.string.cancel,null);
                        builder.setPositiveButton(getResources().getString(an.osintsev.allcoinrus.R.string.but_Extanded),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GotoExtanded();
                                    }
                                });

                        builder.create().show();
                    }
                    else
                    {
                        // Any edit ends the received-proposal view, so the next analysis chooses
                        // the live state from the totals.
                        sdelka_change=false;

                        HaveUser coin = you_list.get(position);
                        // The HaveUser in the list is flipped in place. AnalyzeYouShowExchange
                        // then updates the totals and the button, but it does not refresh the
                        // adapter, because the checkbox already shows the new state.
                        coin.check = !coin.check;

                        you_list.set(position,coin);

                        AnalyzeYouShowExchange();
                    }
                }
            });

            // Rounds half up to whole units, e.g. 12.5 gives "13" and 0.4 gives "0". A result of
            // "0" hides the label; "-1" shows the nom string and "-2" shows RAR.
            String sum = new BigDecimal(you_list.get(position).price)
                    .setScale(0,BigDecimal.ROUND_HALF_UP).toString()
                    ;

            t_nominal.setText(sum);

            if (sum.equals("0"))
            {
                t_nominal.setVisibility(View.GONE);
            }
            else
            {
                t_nominal.setVisibility(View.VISIBLE);
                String label=getResources().getString(an.osintsev.allcoinrus.R.string.baseprice)+":";
                if (you_list.get(position).price>0) {
                    t_nominal.setText(label+new BigDecimal(you_list.get(position).price)
                            .setScale(0,BigDecimal.ROUND_HALF_UP).toString()
                    );
                }
                else
                {
                    if (sum.equals("-1")) {
                        t_nominal.setText(label+
                                getResources().getString(an.osintsev.allcoinrus.R.string.nom));
                    }
                    if (sum.equals("-2")) {
                        t_nominal.setText(label+"RAR");
                    }
                }
            }

            t_year.setText(you_list.get(position).YearMint.toString());
            t_razdel.setText(you_list.get(position).Razdel.toString());
            t_namemonet.setText(you_list.get(position).NameMonet.toString());

            // Text colour follows the collection index. Indexes 5 and 8 share a colour, and any
            // index above 8 is black.
            switch (n_collection) {
                case 0:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.UserColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.UserColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.UserColor));
                    break;
                case 1:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.SNGColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.SNGColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.SNGColor));
                    break;
                case 2:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.USAColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.USAColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.USAColor));
                    break;
                case 3:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.EuroColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.EuroColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.EuroColor));
                    break;
                case 4:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.BonaColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.BonaColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.BonaColor));
                    break;
                case 5:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    break;
                case 6:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.GermanyColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.GermanyColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.GermanyColor));
                    break;
                case 7:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.RUSCOLLECTORColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.RUSCOLLECTORColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.RUSCOLLECTORColor));
                    break;
                case 8:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    break;
                default:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.Black));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.Black));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.Black));
                    break;
            }
            return view;
        }
    }

    /**
     * Feeds the give list from my_list. It uses the same row layout and rules as YouAdapter,
     * adding the stock count and the give icon.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return my_list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            View view = contentView;
            if (view==null) view = mLayoutInflater.inflate(an.osintsev.allcoinrus.R.layout.userchange, null);
            ImageView iv=(ImageView) view.findViewById(an.osintsev.allcoinrus.R.id.fotomonet);
            final ImageView i_status=(ImageView) view.findViewById(an.osintsev.allcoinrus.R.id.statusex);
            TextView t_nal=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_nal);

            // Shows the local stock value for ids inside the catalogue arrays. Negative ids and
            // ids past the last row, which covers other collections, hide the count.
            if ((my_list.get(position).idMonet<list_value.size()) && (my_list.get(position).idMonet>=0)){
                t_nal.setVisibility(View.VISIBLE);
                t_nal.setText(getString(an.osintsev.allcoinrus.R.string.nalichie)+" "+Integer.toString(list_value.get(my_list.get(position).idMonet)));
            }
            else{
                t_nal.setVisibility(View.GONE);
            }

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the take list: only collection 0 coins open the detail screen.
                    if (my_list.get(position).idMonet/100000==0){
                        Intent intent = new Intent(ExchangeActivity.this, FullMonet2Activity.class);
                        intent.putExtra("an.osintsev.allcoinrus.id_monet", my_list.get(position).idMonet);

                        startActivity(intent);
                    }
                }
            });

            i_status.setImageResource(an.osintsev.allcoinrus.R.drawable.give);

            final int n_collection=my_list.get(position).idMonet/100000;


            if ((n_collection==0)) {
                if (!my_list.get(position).Pic.equals("")){
                    Picasso.get().load("file:///android_asset/" + my_list.get(position).Pic + ".gif")
                            .error(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
                else
                {
                    Picasso.get().load(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
            }
            else
            {
                if (n_collection<getResources().getStringArray(an.osintsev.allcoinrus.R.array.collectionhttp).length){

                    Picasso.get().load(getResources().getStringArray(an.osintsev.allcoinrus.R.array.collectionhttp)[n_collection] +
                            my_list.get(position).Pic + ".gif")
                            .error(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
                else {
                    Picasso.get().load(an.osintsev.allcoinrus.R.drawable.defmonet)
                            .fit()
                            .centerCrop()
                            .into(iv);
                }
            }

            TextView t_year=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_year);
            TextView t_razdel=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_razdel);
            TextView t_namemonet=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_name);
            TextView t_nominal=(TextView) view.findViewById(an.osintsev.allcoinrus.R.id.info_price);

            final CheckBox checkBox=(CheckBox) view.findViewById(an.osintsev.allcoinrus.R.id.checkMonet);
            checkBox.setChecked(my_list.get(position).check);

            // Same visibility rules as the take list: -2 rows and state 0 hide the checkbox.
            if (my_list.get(position).price==-2F || sdelka==0)
                checkBox.setVisibility(View.GONE);
            else
                checkBox.setVisibility(View.VISIBLE);

            if (type>0)
                checkBox.setEnabled(false);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same subscription gate as the take list. When it passes, the tick is flipped
                    // and only the give-side totals are recomputed, but the button state still
                    // weighs both sides.
                    if (!((can_extanded) || (n_collection==0))){
                        checkBox.setChecked(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeActivity.this,an.osintsev.allcoinrus.R.style.MyAlertDialog);
                        builder.setTitle(getResources().getString(an.osintsev.allcoinrus.R.string.extanded_section));
                        builder.setMessage(getResources().getString(an.osintsev.allcoinrus.R.string.msg_Extanded));


                        builder.setNegativeButton(android.R.string.cancel,null);
                        builder.setPositiveButton(getResources().getString(an.osintsev.allcoinrus.R.string.but_Extanded),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GotoExtanded();
                                    }
                                });

                        builder.create().show();
                    }
                    else
                    {
                        sdelka_change=false;

                        HaveUser coin = my_list.get(position);
                        coin.check = !coin.check;

                        my_list.set(position,coin);

                        AnalyzeMeShowExchange();
                    }
                }
            });

            // Same formatting as the take list: "0" hides the label, while "-1" and "-2" show the
            // nom string and RAR.
            String sum = new BigDecimal(my_list.get(position).price)
                    .setScale(0,BigDecimal.ROUND_HALF_UP).toString()
                    ;

            t_nominal.setText(sum);

            if (sum.equals("0"))
            {
                t_nominal.setVisibility(View.GONE);
            }
            else
            {
                t_nominal.setVisibility(View.VISIBLE);
                String label=getResources().getString(an.osintsev.allcoinrus.R.string.baseprice)+":";
                if (my_list.get(position).price>0) {
                    t_nominal.setText(label+new BigDecimal(my_list.get(position).price)
                            .setScale(0,BigDecimal.ROUND_HALF_UP).toString()
                    );
                }
                else
                {
                    if (sum.equals("-1")) {
                        t_nominal.setText(label+
                                getResources().getString(an.osintsev.allcoinrus.R.string.nom));
                    }
                    if (sum.equals("-2")) {
                        t_nominal.setText(label+"RAR");
                    }
                }
            }

            t_year.setText(my_list.get(position).YearMint.toString());
            t_razdel.setText(my_list.get(position).Razdel.toString());
            t_namemonet.setText(my_list.get(position).NameMonet.toString());

            switch (n_collection) {
                case 0:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.UserColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.UserColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.UserColor));
                    break;
                case 1:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.SNGColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.SNGColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.SNGColor));
                    break;
                case 2:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.USAColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.USAColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.USAColor));
                    break;
                case 3:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.EuroColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.EuroColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.EuroColor));
                    break;
                case 4:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.BonaColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.BonaColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.BonaColor));
                    break;
                case 5:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    break;
                case 6:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.GermanyColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.GermanyColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.GermanyColor));
                    break;
                case 7:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.RUSCOLLECTORColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.RUSCOLLECTORColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.RUSCOLLECTORColor));
                    break;
                case 8:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.CaesarColor));
                    break;
                default:
                    t_razdel.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.Black));
                    t_year.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.Black));
                    t_namemonet.setTextColor(getResources().getColor(an.osintsev.allcoinrus.R.color.Black));
                    break;
            }

            return view;
        }
    }

    /**
     * Runs on the create_base worker thread. It opens the bundled database, reads every monets row
     * into the five parallel lists, and closes the connection in finally, so the lists outlive it.
     * The lists are created before the query runs. A failure posts a toast and keeps any rows
     * already read.
     */
    private void fillData() {
        try {
            // Path 0 uses the two-argument helper. Any other stored value, including the default
            // -1, uses the constructor with the extra mode argument.
            if (path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
            }
            database = dbOpenHelper.openDataBase();

            list_nominal = new ArrayList<Integer>();
            list_raritet = new ArrayList<Integer>();
            list_baseprice = new ArrayList<Float>();
            list_value = new ArrayList<Integer>();
            list_comment = new ArrayList<String>();

            // Ordering by _id gives the position-to-id mapping that the price lookups and stock
            // updates rely on.
            Cursor cursor = database.rawQuery("select nominal,price,raritet,value,coment from monets ORDER BY _id", null);

            while (cursor.moveToNext()) {

                int nominal = cursor.getInt(cursor.getColumnIndex("nominal"));
                list_nominal.add(nominal);

                int raritet = cursor.getInt(cursor.getColumnIndex("raritet"));
                list_raritet.add(raritet);

                float price = cursor.getFloat(cursor.getColumnIndex("price"));
                list_baseprice.add(price);

                int value = cursor.getInt(cursor.getColumnIndex("value"));
                list_value.add(value);

                // A null comment is stored as an empty string, so this list stays the same length
                // as the others.
                String comment = cursor.getString(cursor.getColumnIndex("coment"));

                if (comment!=null)
                    list_comment.add(comment);
                else
                    list_comment.add("");

            }

            cursor.close();
        }
        catch (final Throwable e) {
            // A toast must be shown on the UI thread, and this method runs on a worker.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ExchangeActivity.this, getResources().getString(an.osintsev.allcoinrus.R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Background task that writes UpdateDate's stock changes while a progress dialog shows.
     * Afterwards it calls UpdateFond and dismisses the dialog.
     */
    private class update_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected Void doInBackground(Void... params) {
            UpdateDate();  // выполняем работу с БД приложения в базе
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread after doInBackground returns, so the database
            // writes are done before the dialog closes.
            UpdateFond();
            if ((WaitingDialog != null) && WaitingDialog.isShowing())
                WaitingDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(ExchangeActivity.this,getResources().getString(an.osintsev.allcoinrus.R.string.mycollectionhead),getResources().getString(an.osintsev.allcoinrus.R.string.createbody), true);
        }
    }

    /**
     * Start-up task: fillData runs on a worker thread; then, on the UI thread, it starts the
     * subscription check and both list queries.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected Void doInBackground(Void... params) {
            fillData();  // выполняем работу с БД приложения в базе

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Started first so can_extanded may be ready before the user ticks a coin, though its
            // callback can still land after the lists.
            GiveSubscription();

            // First query: the signed-in user as HaveUser and the other user as WantUser. Its
            // result becomes my_list, the give side.
            HashMap<String, String> params = new HashMap<>();
            params.put("HaveUser", mAuth.getCurrentUser().getUid());
            params.put("WantUser", useruID);
            // The key entry is built by DeCode from string resources. The same entry goes with
            // every cloud call on this screen.
            params.put(getResources().getString(an.osintsev.allcoinrus.R.string.MyKey),DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));


            ParseCloud.callFunctionInBackground(getResources().getString(an.osintsev.allcoinrus.R.string.GetUserObmenList), params, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> object, ParseException e) {
                    if (e == null) {
                        if (object!=null){
                            // The list is cleared before refilling, so a repeated callback
                            // replaces the rows rather than appending to them.
                            my_list.clear();
                            int i=0;
                            my_net=0;
                            for(ParseObject monetme:object){
                                HaveUser coin = new HaveUser();
                                coin.idMonet = monetme.getInt(getResources().getString(an.osintsev.allcoinrus.R.string.idMonet));
                                coin.NameMonet = monetme.getString("NameMonet");
                                coin.Razdel = monetme.getString("Razdel");
                                coin.Pic = monetme.getString("Pic");
                                coin.YearMint = monetme.getString("YearMint");
                                // The cloud price, narrowed to float. Coins outside collection 0
                                // keep it as their price.
                                Float cloudPrice=(float)monetme.getDouble("Price");

                                if (cloudPrice==null)
                                    coin.price=0F;
                                else
                                    coin.price=cloudPrice;

                                coin.check=false;

                                // Collection 0 prices come from the local catalogue, not the
                                // cloud. A stored base price wins. Without one, raritet 0 gives -1
                                // for a nominal under 100, e.g. 50, or nominal/100; raritet 2
                                // gives -2; and other raritet values keep the cloud price. Ids
                                // outside the catalogue get 0.
                                if (coin.idMonet /100000==0){

                                    if ((coin.idMonet<list_raritet.size()) && (coin.idMonet>=0)){
                                        if (list_baseprice.get(coin.idMonet)==0){
                                            if (list_raritet.get(coin.idMonet)==0){
                                                if (list_nominal.get(coin.idMonet)<100) {
                                                    coin.price = -1F;
                                                }
                                                else {
                                                    // Integer division drops the remainder before
                                                    // the float is stored, e.g. nominal 250 gives
                                                    // 250/100 = 2, then 2.0.
                                                    coin.price = list_nominal.get(coin.idMonet) / 100;
                                                }
                                            }
                                            if (list_raritet.get(coin.idMonet)==2) {
                                                coin.price = -2F;
                                            }
                                        }
                                        else
                                            coin.price = list_baseprice.get(coin.idMonet);
                                    }
                                    else
                                        coin.price = 0F;
                                }
                                else
                                    coin.price=cloudPrice;

                                my_list.add(coin);
                                i++;
                            }

                            // Only positive prices count toward the total, so rows priced -1, -2
                            // or 0 add nothing.
                            for(i=0;i<my_list.size();i++){
                                if (my_list.get(i).price>0)
                                    myprice=myprice+my_list.get(i).price;
                            }

                            // Pre-ticks the rows named in the earlier proposal and counts how many
                            // were found. Ids that are no longer offered stay unticked and show up
                            // as the absent count.
                            for(i=0;i<my_list.size();i++){
                                if (list_checkmyid.indexOf(my_list.get(i).idMonet)!= -1){
                                    HaveUser coin = my_list.get(i);
                                    coin.check = true;
                                    my_net=my_net+1;

                                    my_list.set(i,coin);
                                }
                            }

                            // Runs only when a proposal was parsed. sdelka_change is still true
                            // then, so the button shows state 4, 5 or 6 by type. A fresh screen
                            // stays at sdelka 0 with its checkboxes hidden.
                            if (list_checkmyid.size()>0)
                                AnalyzeMeShowExchange();

                            // t_pusto keeps the loading text until a list arrives. If both lists
                            // are empty it switches to the no-exchange message. Each callback
                            // checks both sizes because either may finish last.
                            if (mAdapter!=null) {
                                if ((my_list.size() == 0) && (you_list.size() == 0)) {
                                    t_pusto.setText(getResources().getString(an.osintsev.allcoinrus.R.string.msg_noexchange));
                                } else {
                                    t_pusto.setVisibility(View.INVISIBLE);
                                }

                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();

                                // The total shows rounded with the row count, e.g. 312.6 over 4
                                // rows reads "313 (4)". With nothing positive, the view is hidden.
                                if (myprice > 0)
                                    t_priceme.setText(new BigDecimal(myprice)
                                            .setScale(0, BigDecimal.ROUND_HALF_UP).toString()
                                            + " (" + Integer.toString(my_list.size()) + ")"
                                    );
                                else
                                    t_priceme.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            // Second query with the roles swapped. Its result becomes you_list, the take side.
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("HaveUser", useruID);
            params2.put("WantUser", mAuth.getCurrentUser().getUid());
            params2.put(getResources().getString(an.osintsev.allcoinrus.R.string.MyKey),DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));


            ParseCloud.callFunctionInBackground(getResources().getString(an.osintsev.allcoinrus.R.string.GetUserObmenList), params2, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> object, ParseException e) {
                    if (e == null) {
                        if (object!=null){
                            you_list.clear();
                            int i=0;
                            you_net=0;
                            for(ParseObject monetyou:object){
                                HaveUser coin = new HaveUser();
                                coin.idMonet = monetyou.getInt(getResources().getString(an.osintsev.allcoinrus.R.string.idMonet));
                                coin.NameMonet = monetyou.getString("NameMonet");
                                coin.Razdel = monetyou.getString("Razdel");
                                coin.Pic = monetyou.getString("Pic");
                                coin.YearMint = monetyou.getString("YearMint");
                                Float cloudPrice=(float)monetyou.getDouble("Price");

                                if (cloudPrice==null)
                                    coin.price=0F;
                                else
                                    coin.price=cloudPrice;

                                coin.check=false;

                                // Same catalogue-based price rules as the give side, including the
                                // integer division of the nominal.
                                if (coin.idMonet /100000==0){

                                    if ((coin.idMonet<list_raritet.size()) && (coin.idMonet>=0)){
                                        if (list_baseprice.get(coin.idMonet)==0){
                                            if (list_raritet.get(coin.idMonet)==0){
                                                if (list_nominal.get(coin.idMonet)<100) {
                                                    coin.price = -1F;
                                                }
                                                else {
                                                    coin.price = list_nominal.get(coin.idMonet) / 100;
                                                }
                                            }
                                            if (list_raritet.get(coin.idMonet)==2) {
                                                coin.price = -2F;
                                            }
                                        }
                                        else
                                            coin.price = list_baseprice.get(coin.idMonet);
                                    }
                                    else
                                        coin.price = 0F;
                                }
                                else
                                    coin.price=cloudPrice;

                                you_list.add(coin);
                            }

                            for(i=0;i<you_list.size();i++){
                                if (you_list.get(i).price>0)
                                    youprice=youprice+you_list.get(i).price;
                            }

                            // Same pre-tick pass as for my_list, this time matching the take-side
                            // ids from the proposal.
                            for(i=0;i<you_list.size();i++){
                                if (list_checkyouid.indexOf(you_list.get(i).idMonet)!= -1){
                                    you_net=you_net+1;
                                    HaveUser coin = you_list.get(i);
                                    coin.check = true;

                                    you_list.set(i,coin);
                                }
                            }

                            if (list_checkyouid.size()>0)
                                AnalyzeYouShowExchange();

                            if (yAdapter!=null) {
                                if ((my_list.size() == 0) && (you_list.size() == 0)) {
                                    t_pusto.setText(getResources().getString(an.osintsev.allcoinrus.R.string.msg_noexchange));
                                } else {
                                    t_pusto.setVisibility(View.INVISIBLE);
                                }

                                if (yAdapter != null)
                                    yAdapter.notifyDataSetChanged();

                                // Same "total (count)" text as the give side, hidden when nothing
                                // on this side has a positive price.
                                if (youprice > 0)
                                    t_priceyou.setText(new BigDecimal(youprice)
                                            .setScale(0, BigDecimal.ROUND_HALF_UP).toString()
                                            + " (" + Integer.toString(you_list.size()) + ")"
                                    );
                                else
                                    t_priceyou.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            });

            // The dialog closes as soon as the calls are dispatched. The lists fill later in their
            // callbacks, and until then t_pusto shows the loading text.
            if ((WaitingDialog != null) && WaitingDialog.isShowing())
                WaitingDialog.dismiss();


        }
        @Override
        protected void onPreExecute() {
            // Shows the progress dialog once per task instance.
            if (WaitingDialog == null)
                WaitingDialog = ProgressDialog.show(ExchangeActivity.this,getResources().getString(an.osintsev.allcoinrus.R.string.searchhead),getResources().getString(an.osintsev.allcoinrus.R.string.createbody), true);
        }
    }

    private void UpdateFond() {

    }

    /**
     * Applies a settled swap to the local stock inside one transaction. Each given id loses one
     * unit unless it is already at 0, and each received id gains one. Ids outside the catalogue
     * arrays are skipped. list_value is updated in the same step, so the give list's stock text
     * matches the database, e.g. a given coin at 3 becomes 2 and a received coin at 0 becomes 1.
     */
    private void UpdateDate() {
        try {
            if (path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db");
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(this, "allcoins.db", Context.MODE_PRIVATE);
            }
            database = dbOpenHelper.openDataBase();
            if (database!=null){
                try {
                    database.beginTransaction();
                    String sql="";
                    for (int i = 0; i < list_checkmyid.size(); i++) {
                        if ((list_checkmyid.get(i)<list_value.size()) && (list_checkmyid.get(i)>=0)){
                            int val=list_value.get(list_checkmyid.get(i));
                            // A zero stock is left as is, so a given coin never drops below 0.
                            if (val>0){
                                list_value.set(list_checkmyid.get(i),val-1);
                                sql="update monets set value=" + Integer.toString(val-1) + " WHERE _id=" + String.valueOf(list_checkmyid.get(i));
                                database.execSQL(sql);
                            }
                        }

                    }

                    for (int i = 0; i < list_checkyouid.size(); i++) {
                        if ((list_checkyouid.get(i)<list_value.size()) && (list_checkyouid.get(i)>=0)){
                            int val=list_value.get(list_checkyouid.get(i));
                            list_value.set(list_checkyouid.get(i),val+1);
                            sql="update monets set value=" + Integer.toString(val+1) + " WHERE _id=" + String.valueOf(list_checkyouid.get(i));
                            database.execSQL(sql);
                        }

                    }

                    // Without this mark, endTransaction in finally rolls back every update made
                    // above.
                    database.setTransactionSuccessful();
                }
                finally {
                    // The connection and the helper are closed here, so CloseDB afterwards only
                    // has to handle what fillData may have left.
                    database.endTransaction();
                    if (database != null)
                        database.close();

                    if (dbOpenHelper != null)
                        dbOpenHelper .close();
                }
            }
        }
        catch (final Throwable e) {
            // The method runs on a worker, so the error toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ExchangeActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ExchangeActivity.this,an.osintsev.allcoinrus.R.string.msg_updateprice,Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Recomputes the give side's tick count and total, then sets the button icon and sdelka from
     * both sides, so the take side's figures must already be current. Example: give 300 over 2
     * coins and take 220 over 3 coins; the gap of 80 divided by min(2,3)=2 is 40, which is under
     * 50, so sdelka becomes 3.
     */
    private void AnalyzeMeShowExchange()
    {
        myexprice=0F;
        n_my=0;
        for(int i=0;i<my_list.size();i++){
            if (my_list.get(i).check){
                if (my_list.get(i).price!=-2F)
                    n_my=n_my+1;
            }

            if (my_list.get(i).check){
                if (my_list.get(i).price>0)
                    myexprice=myexprice+my_list.get(i).price;
            }
        }

        // The if-else chain pairs like this: the first else belongs to the count check and the
        // second to !sdelka_change. A shown proposal therefore keeps its type-driven state until a
        // tick clears sdelka_change.
        if (!sdelka_change)
        if ((n_my>0) && (n_you>0)){
            // Gap per coin on the smaller side. Both counts are above 0 here, so the division
            // never divides by zero.
            if (Math.abs(myexprice-youexprice)/Math.min(n_my,n_you)<50F){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.change_animation);
                sdelka=3;
            }
            else
            {
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange);
                sdelka=2;
            }
        }
        else
        {
            i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange);
            sdelka=1;
        }
        else {

            // type values other than 0, 1 and 2 leave both the icon and sdelka unchanged.
            if (type==0){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange_yes);
                sdelka=4;
            }
            if (type==1){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange_ok);
                sdelka=5;
            }
            if (type==2){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange_no);
                sdelka=6;
            }
        }

        // The summary shows the rounded total and the count, plus the absent string and a number
        // when proposal ids were not found, e.g. 2 named and 1 found adds 1. With no positive
        // total, only the absent note shows; with neither, the view hides.
        if (myexprice>0){
            String text= new BigDecimal(myexprice)
                    .setScale(0,BigDecimal.ROUND_HALF_UP).toString()+" ("+Integer.toString(n_my)+")";
            t_pricemeex.setVisibility(View.VISIBLE);
            if (list_checkmyid.size()-my_net >0)
                text=text+"; "+getResources().getString(an.osintsev.allcoinrus.R.string.absent)+" "+Integer.toString(list_checkmyid.size()-my_net);

            t_pricemeex.setText(text);

        }
        else
        if (list_checkmyid.size()-my_net >0
        ) {
            t_pricemeex.setVisibility(View.VISIBLE);
            t_pricemeex.setText(getResources().getString(an.osintsev.allcoinrus.R.string.absent)+" "+Integer.toString(list_checkmyid.size()-my_net));
        }
        else
        {
            t_pricemeex.setVisibility(View.GONE);
        }

    }

    /**
     * Mirror of AnalyzeMeShowExchange for the take side. It applies the same button rule, so
     * whichever list was ticked last sets the state from both totals.
     */
    private void AnalyzeYouShowExchange()
    {
        youexprice=0F;
        n_you=0;

        for(int i=0;i<you_list.size();i++){
            if (you_list.get(i).check){
                if (you_list.get(i).price!=-2F) {
                    n_you = n_you + 1;
                }
            }

            if (you_list.get(i).check){
                if (you_list.get(i).price>0)
                youexprice=youexprice+you_list.get(i).price;
            }
        }

        if (!sdelka_change)
        if ((n_my>0) && (n_you>0)) {
            // Same threshold as the give side: an average gap under 50 per coin of the smaller
            // side counts as balanced.
            if (Math.abs(myexprice - youexprice) / Math.min(n_my, n_you) < 50F) {
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.change_animation);
                sdelka=3;
            } else {
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange);
                sdelka=2;
            }
        }
        else
        {
            i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange);
            sdelka=1;
        }
        else{
            if (type==0){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange_yes);
                sdelka=4;
            }
            if (type==1){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange_ok);
                sdelka=5;
            }
            if (type==2){
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange_no);
                sdelka=6;
            }
        }

        // Same summary rules as the give side, using the take-side ids and found count.
        if (youexprice>0){
            String text= new BigDecimal(youexprice)
                    .setScale(0,BigDecimal.ROUND_HALF_UP).toString()+" ("+Integer.toString(n_you)+")";

            t_priceyouex.setVisibility(View.VISIBLE);
            if (list_checkyouid.size()-you_net>0)
                text=text+"; "+getResources().getString(an.osintsev.allcoinrus.R.string.absent)+" "+Integer.toString(list_checkyouid.size()-you_net);
            t_priceyouex.setText(text);

        }
        else
        if (list_checkyouid.size()-you_net>0)
        {
            t_priceyouex.setVisibility(View.VISIBLE);
            t_priceyouex.setText(getResources().getString(an.osintsev.allcoinrus.R.string.absent)+" "+Integer.toString(list_checkyouid.size()-you_net));
        }
        else
        {
            t_priceyouex.setVisibility(View.GONE);
        }
    }

    /**
     * Asks a cloud function whether the user has the extended subscription and stores the answer
     * in can_extanded. On an error it shows an alert and leaves the flag unchanged.
     */
    private void GiveSubscription(){
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(an.osintsev.allcoinrus.R.string.MyKey),DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));

        ParseCloud.callFunctionInBackground(getResources().getString(an.osintsev.allcoinrus.R.string.CheckSubscriptionsAdvanced), params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean object, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(),ExchangeActivity.this);
                } else {
                    can_extanded=object;
                }
            }
        });
    }

    /**
     * Request code 11030 is matched in onActivityResult, which rechecks the subscription when the
     * shop returns.
     */
    private void GotoExtanded()
    {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivityForResult(intent, 11030);
    }


    /**
     * Reads the Intent extras and preferences, loads the avatars, parses any earlier proposal into
     * the check-id lists, binds both adapters and starts create_base. The proposal must be parsed
     * first, because create_base's callbacks pre-tick rows from those lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(an.osintsev.allcoinrus.R.layout.exchange_main);

        Intent intent=getIntent();
        username=intent.getStringExtra("an.osintsev.allcoinrus.nameuser");
        useruID=intent.getStringExtra("an.osintsev.allcoinrus.useruID");
        foto=intent.getStringExtra("an.osintsev.allcoinrus.fotouser");
        answer=intent.getStringExtra("an.osintsev.allcoinrus.answer");
        size=intent.getIntExtra("an.osintsev.allcoinrus.size",0);

        // A missing answer means a new proposal rather than a received one.
        if (answer==null)
            answer="";

        editestring=intent.getStringExtra("an.osintsev.allcoinrus.editestring");
        if (editestring==null)
            editestring="";

        type=intent.getIntExtra("an.osintsev.allcoinrus.type",0);

        sp= PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is stored as a string, e.g. "4" gives 5; a non-numeric value makes
        // parseInt throw.
        CollectionCount=Integer.parseInt(sp.getString(getString(an.osintsev.allcoinrus.R.string.APP_PREFERENCES_COUNT_COLLECTION),"0"))+1;

        i_exchange=(ImageView) findViewById(an.osintsev.allcoinrus.R.id.o_pusto);
        i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.sdelka);

        i_exchange.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (sdelka_change){
                    switch (sdelka){
                        case 4:
                            break;
                        case 5:
                            break;
                    }
                }

                return false;
            }
        });

        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // path must be read before create_base starts, because fillData chooses the helper
        // constructor from it.
        path=mSettings.getInt(getResources().getString(an.osintsev.allcoinrus.R.string.APP_PREFERENCES_BASE_PATH),-1);
        display_name=mSettings.getString(getString(an.osintsev.allcoinrus.R.string.APP_PREFERENCES_DISPLAYNAME),"");

        t_priceme=(TextView) findViewById(an.osintsev.allcoinrus.R.id.priceme);
        t_priceyou=(TextView) findViewById(an.osintsev.allcoinrus.R.id.pricyou);
        t_pusto=(TextView) findViewById(an.osintsev.allcoinrus.R.id.o_pustotext);

        t_pricemeex=(TextView) findViewById(an.osintsev.allcoinrus.R.id.pricemeex);
        t_priceyouex=(TextView) findViewById(an.osintsev.allcoinrus.R.id.pricyouex);
        t_pustoex=(TextView) findViewById(an.osintsev.allcoinrus.R.id.o_pustotextex);


        mAuth = FirebaseAuth.getInstance();

        // Later steps and every cloud call use the current user's uid. Without a signed-in user
        // the screen closes, and return stops the rest of the setup.
        if (mAuth.getCurrentUser()==null) {
            finish();
            return;
        }

        // Falls back to the account's display name when no name is stored in the settings.
        if (display_name.equals(""))
            display_name=mAuth.getCurrentUser().getDisplayName();


        setTitle(getResources().getString(an.osintsev.allcoinrus.R.string.change));

        imageme=(ImageView)findViewById(an.osintsev.allcoinrus.R.id.iconme);
        imageyou=(ImageView)findViewById(an.osintsev.allcoinrus.R.id.iconyou);

        // Both avatars are cropped to circles. An empty address, or a failed load, shows the
        // default photo.
        if (!MyCode.GetDisplayImg(mAuth.getCurrentUser()).equals(""))
            Picasso.get().load(MyCode.GetDisplayImg(mAuth.getCurrentUser()))
                    .error(an.osintsev.allcoinrus.R.drawable.deffoto)
                    .transform(new CircularTransformation(0))
                    .into(imageme);
        else
            imageme.setImageResource(an.osintsev.allcoinrus.R.drawable.deffoto);

        if (!(foto.toString().equals("")))
            Picasso.get().load(foto)
                    .error(an.osintsev.allcoinrus.R.drawable.deffoto)
                    .transform(new CircularTransformation(0))
                    .into(imageyou);
        else
            imageyou.setImageResource(an.osintsev.allcoinrus.R.drawable.deffoto);

        list_checkmyid=new ArrayList<>();
        list_checkyouid=new ArrayList<>();


        if (!(answer.equals(""))){ //разбираем возможно была переписка
            // Marks the screen as showing a received proposal, which makes the Analyze methods
            // choose state 4 to 6 by type.
            sdelka_change=true;
            // The answer is a run of name/value pairs split on '=' and ';', e.g.
            // "my=12;you=100345;" gives list_checkmyid [12] and list_checkyouid [100345]. Each
            // name must be followed by a numeric value, or nextToken or parseInt throws. Names
            // other than my and you are skipped.
            StringTokenizer str = new StringTokenizer(answer, "=;");
            while (str.hasMoreTokens()) {
                String strfirst=str.nextToken();
                String strlast=str.nextToken();
                if (strfirst.equals("my")){ //ищем заданный id in my
                    int id=Integer.parseInt(strlast);
                    list_checkmyid.add(id);
                }

                if (strfirst.equals("you")){ //ищем заданный id in you
                    int id=Integer.parseInt(strlast);
                    list_checkyouid.add(id);
                }

            }
        }

        // This loading text stays until a cloud list callback replaces or hides it.
        t_pusto.setText(getResources().getString(an.osintsev.allcoinrus.R.string.msg_doload));

        Myview=(ListView) findViewById(an.osintsev.allcoinrus.R.id.list_of_give);
        mAdapter=new myAdapter(this);
        Myview.setAdapter(mAdapter);

        Youview=(ListView) findViewById(an.osintsev.allcoinrus.R.id.list_of_take);
        yAdapter=new YouAdapter(this);
        Youview.setAdapter(yAdapter);

        // Must come last, because the task reads path, the check-id lists and the adapters set
        // above.
        new create_base().execute();

    }

    @Override
    protected void onDestroy() {
        // Closes the database in case fillData or UpdateDate left it open.
        CloseDB();
        super.onDestroy();
    }

    /**
     * Button handler, active only when type is 0. In state 1 it asks the user to select coins; in
     * state 2 it asks to confirm an uneven swap and in state 3 an even one, and both confirmations
     * call exchange. States 4 to 6 do nothing here.
     */
    public void ClickSdelka(View view) {
        if (type==0){
            if (sdelka==1){
                alert(getResources().getString(an.osintsev.allcoinrus.R.string.msg_noselect));
            }

            if (sdelka==2){ //вы предлагаете не равноценную сделку соглашаетесь и принимаете
                new AlertDialog.Builder(this,an.osintsev.allcoinrus.R.style.MyAlertDialog)
                        .setTitle(getResources().getString(an.osintsev.allcoinrus.R.string.tilt_select))
                        .setMessage(getResources().getString(an.osintsev.allcoinrus.R.string.msg_badselect))

                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(getResources().getString(an.osintsev.allcoinrus.R.string.yes_updateprice), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                exchange();
                            }
                        }).create().show();
            }

            if (sdelka==3){//хорошая сделка, все ровно




                new AlertDialog.Builder(this,an.osintsev.allcoinrus.R.style.MyAlertDialog)
                        .setTitle(getResources().getString(an.osintsev.allcoinrus.R.string.tilt_select))
                        .setMessage(getResources().getString(an.osintsev.allcoinrus.R.string.msg_okselect))

                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(getResources().getString(an.osintsev.allcoinrus.R.string.yes_updateprice), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                exchange();
                            }
                        }).create().show();
            }

            // Checked last, so the tap that leaves state 0 only reveals the checkboxes and does
            // not also raise the no-selection alert in the same call. The adapters refresh so each
            // row re-reads sdelka.
            if (sdelka==0 && my_list.size()>0 && you_list.size()>0){
                sdelka=1;
                i_exchange.setImageResource(an.osintsev.allcoinrus.R.drawable.exchange);
                if (yAdapter!=null)
                    yAdapter.notifyDataSetChanged();
                if (mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nulls both fields after closing them, so repeated calls, such as fillData's finally followed
     * by onDestroy, do nothing.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    void alert(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,an.osintsev.allcoinrus.R.style.MyAlertDialog);
        builder.setMessage(str);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * Sends the proposal through a cloud function and closes the screen on success; on an error it
     * shows the message in a toast. Every ticked coin priced above -2 on either side becomes a
     * numbered line, followed by the totals text currently shown.
     */
    void exchange(){
            // A shared timestamp in MyCode makes this ignore any call within 1000 ms of the last
            // accepted press.
            if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
                MyCode.button_pressed=System.currentTimeMillis();

                String mystr=getResources().getString(an.osintsev.allcoinrus.R.string.tilt_select)+"\n"
                        +getResources().getString(an.osintsev.allcoinrus.R.string.tilt_have)+"\n";
                String youstr=getResources().getString(an.osintsev.allcoinrus.R.string.exchange_want)+"\n";
                String strid="";
                String stryid="";
                String sum;
                String post="";
                int i=1;
                int ii=1;
                for(int j=0;j<my_list.size();j++){
                    if (my_list.get(j).check && my_list.get(j).price>-2F) {
                        strid=strid+"my="+Integer.toString(my_list.get(j).idMonet)+";";
                        // stryid holds the same ids with my and you swapped, so the receiver's
                        // onCreate reads them from their own side. E.g. giving 12 and taking 345
                        // gives strid "my=12;you=345;" and stryid "you=12;my=345;".
                        stryid=stryid+"you="+Integer.toString(my_list.get(j).idMonet)+";";

                        // Coins without a positive price, priced -1 or 0 here, are listed with the
                        // nom string instead of a number.
                        if (my_list.get(j).price > 0) {
                            sum = new BigDecimal(my_list.get(j).price).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        } else {
                            sum = getResources().getString(an.osintsev.allcoinrus.R.string.nom);
                        }

                        post = "";
                        // Coins outside collection 0 get their Razdel in brackets before the name.
                        if (my_list.get(j).idMonet / 100000 > 0) {
                            post = "[" + my_list.get(j).Razdel + "] ";
                        }
                        mystr = mystr + Integer.toString(i) + ". " + post + my_list.get(j).NameMonet + " " + my_list.get(j).YearMint +
                                ", " + sum + "\n";
                        i++;
                    }
                }

                // The total comes from the text already shown in t_pricemeex, so it includes any
                // absent note.
                mystr=mystr+getResources().getString(an.osintsev.allcoinrus.R.string.total_selectprice)+" "+ t_pricemeex.getText().toString();

                for(int j=0;j<you_list.size();j++){
                    if (you_list.get(j).check && you_list.get(j).price>-2F) {
                        strid=strid+"you="+Integer.toString(you_list.get(j).idMonet)+";";
                        stryid=stryid+"my="+Integer.toString(you_list.get(j).idMonet)+";";
                        if (you_list.get(j).price>0) {
                            sum = new BigDecimal(you_list.get(j).price).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        } else {
                            sum=getResources().getString(an.osintsev.allcoinrus.R.string.nom);
                        }

                        post="";
                        if (you_list.get(j).idMonet / 100000 > 0) {
                            post = "[" + you_list.get(j).Razdel + "] ";
                        }
                        youstr = youstr + Integer.toString(ii) + ". " +post + you_list.get(j).NameMonet + " " + you_list.get(j).YearMint +
                                ", " + sum + "\n";
                        ii++;
                    }
                }

                // Same for the take side, read from t_priceyouex.
                youstr=youstr+getResources().getString(an.osintsev.allcoinrus.R.string.total_selectprice)+" "+ t_priceyouex.getText().toString();

                HashMap<String, String> params = new HashMap<>();

                params.put("id_user", mAuth.getCurrentUser().getUid());
                params.put("id_need_user", useruID);
                params.put("str1", mystr);
                params.put("str2", youstr);
                params.put("myid", strid);
                params.put("youid", stryid);
                params.put("statusText", getResources().getString(an.osintsev.allcoinrus.R.string.sdelka));
                params.put(getResources().getString(an.osintsev.allcoinrus.R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                // The proposal is sent only once the cloud call succeeds; the screen stays open on
                // an error, so the user can retry after the 1000 ms window.
                ParseCloud.callFunctionInBackground(getResources().getString(an.osintsev.allcoinrus.R.string.SendPMEx), params, new FunctionCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e != null) {
                            Toast.makeText(ExchangeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            finish();
                        }
                    }
                });
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11030){ // returned from the shop: re-check the subscription
            GiveSubscription();
        }

    }

}
