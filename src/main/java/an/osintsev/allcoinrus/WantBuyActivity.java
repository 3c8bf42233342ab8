/*
 * Shows one coin's images, name, year and section, all taken from the launching intent, and lets
 * the signed-in user post or withdraw their own buy offer for that coin next to the offers of
 * other users. After the user check in onCreate, GiveSubscription asks a Parse cloud function
 * whether the user has a subscription and stores the answer in podpiska. It then calls
 * displayMonets, which loads every buy offer for id_monet into DisplayMonet_list and sets status
 * if one of them belongs to the current user. ShowUI then switches the floating button and the
 * input fields between add and remove modes. The button handler sends an add or delete cloud call
 * and reloads the list on success, and myAdapter draws DisplayMonet_list in reverse order.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WantBuyActivity extends AppCompatActivity {
    /**
     * монеты
     */
    private float price = 0;
    /**
     * Coin id from the intent, or -1 when the extra is missing. It is sent as idMonet in the
     * fetch, add and delete calls.
     */
    private int id_monet;
    private  String info_year = "", info_name= "";

    private String str_revers = "";
    private  String str_avers = "";
    TextView  t_name, t_year;
    EditText  inputcomment, input;
    /* Array */
    private ListView Myview;
    private myAdapter mAdapter;
    /* User Firebase */
    private FirebaseAuth mAuth;
    /**
     * True when the last fetched offers include one whose UID equals the current user's. ShowUI
     * and the button handler use it to choose between withdrawing and adding.
     */
    private boolean status = false;
    /**
     * Result of the subscription check. The add path sends a request only while this is true.
     */
    private boolean podpiska = false;
    /**
     * Filled by displayMonets and read by myAdapter. It is cleared before each refill so that
     * reloading does not duplicate rows.
     */
    private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<>();
    /**
     * Assigned only near the end of onCreate and kept hidden until ShowUI first reveals it.
     */
    ImageView fab;
    TextView t_price, t_razdel;
    /**
     * Grade code chosen for a new offer: 1 to 8 map to grade icons and any other value shows
     * q_zero. It starts from the intent, is replaced by the AddQualityActivity result, and is sent
     * as Qulity.
     */
    private int qulity=0;
    /**
     * Index into the save_razdel string array. A value outside the array, including the default
     * -1, leaves the section text empty.
     */
    private int id_general;
    ImageView imagequlity, imageavers, imagerevers;

    /**
     * Reads the UID straight from the current user, so it must only be called while someone is
     * signed in. The offer list is loaded only from the success callback, which sets podpiska
     * before the list and button appear. On error the list is not loaded and the button stays
     * hidden.
     */
    private  void GiveSubscription()
    {
        //  проверям есть ли подписка?
        // Create the arguments map.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        // This argument is built the same way for every cloud call in this class (the same pattern
        // appears in displayMonets and in the add and remove calls), so any change to how it is
        // produced must be made in all of them.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),  getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.CheckSubscriptionsSeller), params, new FunctionCallback<Boolean>() {
            public void done(Boolean ress, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                } else {
                    podpiska=ress;
                    displayMonets();
                }
            }
        });
    }
    /**
     * Called after every load or failed request to bring back the button hidden by the click
     * handler. In remove mode it shows the minus icon and hides price, comment and quality,
     * because a withdrawal needs no input. In add mode it shows the plus icon and all three inputs
     * for a new offer.
     */
    private void ShowUI()
    {
        fab.setVisibility(View.VISIBLE);
        if(status == true)
        {
            fab.setImageResource(R.drawable.bminus);
            input.setVisibility(View.INVISIBLE);
            inputcomment.setVisibility(View.GONE);
            t_price.setVisibility(View.INVISIBLE);
            imagequlity.setVisibility(View.INVISIBLE);
            status = true;
        }
        else
        {
            fab.setImageResource(R.drawable.bfloat);
            input.setVisibility(View.VISIBLE);
            inputcomment.setVisibility(View.VISIBLE);
            t_price.setVisibility(View.VISIBLE);
            imagequlity.setVisibility(View.VISIBLE);
            status = false;
        }
    }
    /**
     * Does nothing without a signed-in user. Otherwise it shows a spinner that cannot be cancelled
     * and dismisses it first thing in the callback, whether or not the call failed.
     */
    private void displayMonets () {
        // Create the arguments map.
        if (mAuth.getCurrentUser() != null) {
            final ProgressDialog WaitingDialog = new ProgressDialog(WantBuyActivity.this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            final HashMap<String, Object> params = new HashMap<>();
            params.put("idMonet", id_monet);
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),  getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyMonet), params, new FunctionCallback<List<ParseObject>>() {
                public void done(List<ParseObject> ress, ParseException e) {
                    if (WaitingDialog != null && WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    if (e != null) {
                        MyCode.alert(e.getMessage(), WantBuyActivity.this);
                        // скрываем кнопку
                        fab.setVisibility(View.INVISIBLE);
                    } else {
                        if (ress != null) {

                            // The list is cleared and status reset before rebuilding, so a
                            // withdrawn offer returns the screen to add mode. For example, after a
                            // successful delete the new result lacks the user's row, status stays
                            // false, and ShowUI shows the plus button.
                            DisplayMonet_list.clear();
                            status = false;
                            for (final ParseObject it : ress) {
                                // Rows without a Certified_TO object are skipped, so they are
                                // neither shown nor counted when setting status.
                                if (it.getParseObject("Certified_TO") != null) {
                                    DisplayMonet Mess = new DisplayMonet();
                                    // Missing strings become "" because the adapter calls equals
                                    // on messageFoto and messageComment, and it puts the name and
                                    // city straight into text views.
                                    Mess.messageUser = it.getParseObject("Certified_TO").getString("displayname");
                                    if(Mess.messageUser == null)
                                    {
                                        Mess.messageUser = "";
                                    }
                                    Mess.messageCountry = it.getParseObject("Certified_TO").getString("city");
                                    if(Mess.messageCountry == null)
                                    {
                                        Mess.messageCountry = "";
                                    }
                                    Mess.messageFoto = it.getParseObject("Certified_TO").getString("img");
                                    if(Mess.messageFoto == null)
                                    {
                                        Mess.messageFoto = "";
                                    }
                                    Mess.messageUid = it.getString(getResources().getString(R.string.UID));
                                    // A row whose stored UID matches the signed-in user means the
                                    // user already has an offer, so the button will act as remove.
                                    if (Mess.messageUid.equals(mAuth.getCurrentUser().getUid())) {
                                        status = true;
                                    }
                                    // A missing time becomes 0, which the adapter formats as the
                                    // start of the epoch in local time.
                                    Date dt =  it.getDate(getResources().getString(R.string.Time));
                                    if(dt==null)
                                    {
                                        Mess.messageTime = 0;
                                    }
                                    else
                                    {
                                        Mess.messageTime = dt.getTime();
                                    }
                                    Integer quality = it.getInt("Qulity");
                                    if(quality==null)
                                    {
                                        Mess.Qulity =0;
                                    }
                                    else
                                    {
                                        Mess.Qulity = quality;
                                    }
                                    Mess.messageComment = it.getString("Comment");
                                    if(Mess.messageComment == null)
                                    {
                                        Mess.messageComment = "";
                                    }
                                    Integer offerPrice = it.getInt("Price");
                                    if(offerPrice == null)
                                    {
                                        Mess.messagePrice = 0;
                                    }
                                    else
                                    {
                                        Mess.messagePrice = offerPrice;
                                    }

                                    // Rows are appended in server order, and the adapter shows
                                    // them reversed.
                                    DisplayMonet_list.add(Mess);
                                }
                            }
                            // Runs even when no rows qualified, which leaves status false and
                            // shows add mode.
                            ShowUI();

                            // Tells the ListView to redraw from the refilled list.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Opens the quality picker with the current grade and the coin name. The answer comes back in
     * onActivityResult under request code 11021.
     */
    public void ClickQulity(View v)
    {
        Intent it = new Intent(WantBuyActivity.this, AddQualityActivity.class);
        it.putExtra("an.osintsev.allcoinrus.quality", qulity);
        it.putExtra("an.osintsev.allcoinrus.name_monet", info_name);
        startActivityForResult(it, 11021);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 is accepted from the picker. Any other code, such as a back press,
        // leaves qulity and its icon unchanged.
        if (resultCode == 10) {
            if(requestCode == 11021) {
                if (data != null) {
                    // A reply without the extra gives 0, which falls to the default branch and
                    // shows q_zero.
                    qulity = data.getIntExtra("an.osintsev.allcoinrus.quality", 0);
                    switch (qulity) {
                        case 1:
                            imagequlity.setImageResource(R.drawable.q_g);
                            break;
                        case 2:
                            imagequlity.setImageResource(R.drawable.q_vg);
                            break;
                        case 3:
                            imagequlity.setImageResource(R.drawable.q_f);
                            break;
                        case 4:
                            imagequlity.setImageResource(R.drawable.q_vf);
                            break;
                        case 5:
                            imagequlity.setImageResource(R.drawable.q_xf);
                            break;
                        case 6:
                            imagequlity.setImageResource(R.drawable.q_unc);
                            break;
                        case 7:
                            imagequlity.setImageResource(R.drawable.q_proof);
                            break;
                        case 8:
                            imagequlity.setImageResource(R.drawable.q_copy);
                            break;
                        default:
                            imagequlity.setImageResource(R.drawable.q_zero);
                            break;
                    }
                }
            }
        }
        // The shop request code is checked without looking at resultCode. However the shop closes,
        // the subscription is checked again and the list reloaded, so a purchase takes effect at
        // once.
        if(requestCode == 11030)
        {
            GiveSubscription();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wantbuy_main);
        // Keeps the soft keyboard closed when the screen opens, even though the price field
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        Intent it = getIntent();
        // Missing extras fall back to -1 for the coin and section ids and to 0 for the grade.
        id_monet = it.getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
        id_general = it.getIntExtra("an.osintsev.allcoinrus.id_general", -1);
        qulity = it.getIntExtra("an.osintsev.allcoinrus.qulity", 0);

        imageavers = (ImageView)findViewById(R.id.iconavers);
        imagerevers = (ImageView)findViewById(R.id.iconrevers);

        imagequlity = (ImageView)findViewById(R.id.iconQuality);
        // The quality icon starts hidden, and ShowUI shows it only in add mode.
        imagequlity.setVisibility(View.INVISIBLE);
        switch (qulity) {
            case 1:
                imagequlity.setImageResource(R.drawable.q_g);
                break;
            case 2:
                imagequlity.setImageResource(R.drawable.q_vg);
                break;
            case 3:
                imagequlity.setImageResource(R.drawable.q_f);
                break;
            case 4:
                imagequlity.setImageResource(R.drawable.q_vf);
                break;
            case 5:
                imagequlity.setImageResource(R.drawable.q_xf);
                break;
            case 6:
                imagequlity.setImageResource(R.drawable.q_unc);
                break;
            case 7:
                imagequlity.setImageResource(R.drawable.q_proof);
                break;
            case 8:
                imagequlity.setImageResource(R.drawable.q_copy);
                break;
            default:
                imagequlity.setImageResource(R.drawable.q_zero);
                break;
        }

        // Image extras are asset names without extension, and ".gif" is appended when loading. A
        // null name hides the matching image view.
        str_revers = it.getStringExtra("an.osintsev.allcoinrus.strrevers");
        str_avers = it.getStringExtra("an.osintsev.allcoinrus.stravers");

        info_year = it.getStringExtra("an.osintsev.allcoinrus.info_year");
        t_year = (TextView) findViewById(R.id.info_year);
        t_year.setText(info_year);
        info_name = it.getStringExtra("an.osintsev.allcoinrus.info_name");
        price = it.getFloatExtra("an.osintsev.allcoinrus.price", 0);
        t_name = (TextView) findViewById(R.id.info_name);
        t_name.setText(info_name);
        t_price = (TextView) findViewById(R.id.text_price);
        t_price.setVisibility(View.INVISIBLE);

        input = (EditText) findViewById(R.id.input);
        inputcomment = (EditText) findViewById(R.id.inputcomment);
        input.setVisibility(View.INVISIBLE);
        inputcomment.setVisibility(View.GONE);

        t_razdel = (TextView) findViewById(R.id.info_razdel);
        if(id_general < 0 || id_general >= getResources().getStringArray(R.array.save_razdel).length  )
        {
            t_razdel.setText("");
        }
        else
        {
            t_razdel.setText(getResources().getStringArray(R.array.save_razdel)[id_general]);
        }
        // Any failure opening or decoding an image jumps to the catch block. If the reverse image
        // fails, the obverse is not tried either. onCreate runs on the UI thread, so runOnUiThread
        // shows the toast at once.
        try
        {
            if(str_revers != null)
            {
                // Get input stream
                InputStream istr = getAssets().open(str_revers + ".gif");
                // Load image as Drawable
                Drawable drawable = Drawable.createFromStream(istr, null);
                istr.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(drawable);
            }
            else
            {
                imagerevers.setVisibility(View.GONE);
            }
            if(str_avers != null)
            {
                // Get input stream
                InputStream istr = getAssets().open(str_avers + ".gif");
                // Load image as Drawable
                Drawable drawable = Drawable.createFromStream(istr, null);
                istr.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(drawable);
            }
            else
            {
                imageavers.setVisibility(View.GONE);
            }
        }
        catch (final Throwable th)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.error) + th.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        setTitle(getResources().getString(R.string.bBuyMonet));
        mAuth = FirebaseAuth.getInstance();
        // finish() does not stop the rest of onCreate, so the price text and button setup below
        // still run before the activity closes.
        if (mAuth.getCurrentUser() == null) {
            finish();
        } else {

            /* ONLINE */
            try {
                // A ParseException from the presence update is ignored, so the screen still loads.
                MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(), WantBuyActivity.this);
            } catch (ParseException e) { }
            // The adapter is attached before the first load starts, so displayMonets can notify it
            // when results arrive.
            Myview = (ListView) findViewById(R.id.list_of_buy);
            mAdapter = new myAdapter(WantBuyActivity.this);
            Myview.setAdapter(mAdapter);

            // Starts the chain of subscription check, then offer list, then ShowUI, which is what
            // finally reveals the button.
            GiveSubscription();
        }

        // The float price is truncated, not rounded: 149.9 becomes "149".
        input.setText(Integer.toString((int)price));

        fab = (ImageView) findViewById(R.id.fab);

        fab.setImageResource(R.drawable.bfloat);
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce on a static timestamp in MyCode shared with other code using it. A
                // press within 1000 ms of the last recorded one is ignored. For example, after a
                // press at 5000 ms, a press at 5600 fails since 6000 is not below 5600.
                if ((MyCode.button_pressed + 1000) < System.currentTimeMillis())
                {
                    MyCode.button_pressed = System.currentTimeMillis();
                    // кнопка скрыта
                    fab.setVisibility(View.INVISIBLE);
                    if(status == false) {  // нет такого предложения
                        // With an empty price, no request is sent and the button comes back.
                        if (!input.getText().toString().equals(""))
                        {
                            // проверка на подписку
                            if (podpiska == true)
                            {
                                try {
                                    // Text that is not a whole number or exceeds int range, such
                                    // as "12a" or "3000000000", throws here. The catch below then
                                    // shows msg_moneta, shows the button again and nothing is sent.
                                    Integer offerPrice = Integer.parseInt(input.getText().toString());

                                    // Besides the offer itself, the request carries the reverse
                                    // image name as Pic, the displayed section text as Razdel, and
                                    // the trimmed comment.
                                    final HashMap<String, Object> params = new HashMap<>();
                                    params.put("idMonet", id_monet);
                                    params.put("NameMonet", info_name);
                                    params.put("Pic", str_revers);
                                    params.put("Razdel", t_razdel.getText().toString());
                                    params.put("YearMint", info_year);
                                    params.put("UID", mAuth.getCurrentUser().getUid());
                                    params.put("Comment", inputcomment.getText().toString().trim());
                                    params.put("Price", offerPrice);
                                    params.put("Qulity", qulity);
                                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),  getString(R.string.default_web_client_id).substring(4, 14))));

                                    // On success the list is reloaded, which sets status true and
                                    // switches the button to remove mode.
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBuy), params, new FunctionCallback<List<ParseObject>>() {
                                        public void done(List<ParseObject> ress, ParseException e) {
                                            if (e != null) {
                                                MyCode.alert(e.getMessage(), WantBuyActivity.this);
                                                ShowUI();
                                            } else {
                                                displayMonets();
                                                setResult(RESULT_OK);// извещает Parent об изменении
                                            }
                                        }
                                    });

                                    // RESULT_OK is set as soon as the request is sent, without
                                    // waiting for the server reply.
                                    setResult(RESULT_OK);
                                } catch (final Throwable th) {
                                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                                    ShowUI();
                                }
                            }
                            else
                            { //  нет подписки
                                // Without a subscription the button is restored first, then a
                                // dialog offers the shop. The shop is opened with request code
                                // 11030, so returning from it rechecks the subscription.
                                ShowUI();
                                new AlertDialog.Builder(WantBuyActivity.this, R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.namepodpiska))
                                        .setMessage(getResources().getString(R.string.msgpodpiska))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.but_Extanded), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // магазин
                                                Intent intent = new Intent(WantBuyActivity.this, ShopActivity.class);
                                                startActivityForResult(intent, 11030);
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                        else ShowUI();
                    }
                    else
                    { // удаляем имеющийся
                        // The delete call names the offer only by coin id and the current user's
                        // UID, so it needs no price, quality or comment.
                        final HashMap<String, Object> params = new HashMap<>();
                        params.put("idMonet", id_monet);
                        params.put("UID", mAuth.getCurrentUser().getUid());
                        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),  getString(R.string.default_web_client_id).substring(4, 14))));

                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelBuy), params, new FunctionCallback<List<ParseObject>>() {
                            public void done(List<ParseObject> ress, ParseException e) {
                                if (e != null) {
                                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                                    ShowUI();
                                } else {
                                    displayMonets();
                                    setResult(RESULT_OK);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the lookups. Because it is
     * static, it holds no reference to the activity.
     */
    static class ViewHolderBuy {
        TextView  messageUser, messageText, messageTime, messageComment, messagePrice;
        ImageView image;
        RelativeLayout liner;
    }
    /*  класс по генерации элементов для листа */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return DisplayMonet_list.size();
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
        /* новое Сообщение или обновленное */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderBuy holder;
            if (convertView == null) {
                // Inflated with a null parent, so the row's own layout params from the XML root
                // are not applied by a parent.
                convertView = mLayoutInflater.inflate(R.layout.wantbuy, null);
                holder = new ViewHolderBuy();
                holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                holder.messageUser = (TextView) convertView.findViewById(R.id.message_user);
                holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                holder.messagePrice = (TextView) convertView.findViewById(R.id.info_price);
                holder.messageComment = (TextView) convertView.findViewById(R.id.message_comment);
                holder.image = (ImageView) convertView.findViewById(R.id.fotouser);
                holder.liner = (RelativeLayout) convertView.findViewById(R.id.main);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderBuy) convertView.getTag();
            }
            // список показывается в обратном порядке
            final  int cur_position = (getCount() -position-1);
            //  слушаем клики
            holder.liner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(WantBuyActivity.this, UserProfile.class);
                    it.putExtra("an.osintsev.allcoinrus.username", DisplayMonet_list.get(cur_position).messageUser);
                    it.putExtra("an.osintsev.allcoinrus.emailname", DisplayMonet_list.get(cur_position).messageEmail);
                    it.putExtra("an.osintsev.allcoinrus.foto", DisplayMonet_list.get(cur_position).messageFoto);
                    it.putExtra("an.osintsev.allcoinrus.Uid", DisplayMonet_list.get(cur_position).messageUid);
                    startActivity(it);
                }
            });
            // свое сообщение синим
            if (mAuth.getCurrentUser().getUid().equals(DisplayMonet_list.get(cur_position).messageUid)) {
                holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
            } else { //чужое серым
                holder.liner.setBackgroundColor(getResources().getColor(R.color.MainFon));
            } // чье сообщение
            if (!DisplayMonet_list.get(cur_position).messageFoto.equals("")) {
                // Picasso loads the photo URL, fits it to the view and crops it to a circle,
                // falling back to deffoto on error. An empty URL shows deffoto directly without a
                // request.
                Picasso.get().load(DisplayMonet_list.get(cur_position).messageFoto).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(holder.image);

            } else { // нет фотографии
                holder.image.setImageResource(R.drawable.deffoto);
            }
            // The view named messageUser shows the city, and messageText shows the display name.
            holder.messageUser.setText(DisplayMonet_list.get(cur_position).messageCountry);
            holder.messageText.setText(DisplayMonet_list.get(cur_position).messageUser);
            // An empty comment hides its view. A non-empty one is shown with web URLs turned into
            // links, and visibility is reset either way because rows are recycled.
            if(DisplayMonet_list.get(cur_position).messageComment.equals(""))
            {
                holder.messageComment.setVisibility(View.GONE);
            }
            else
            {
                holder.messageComment.setVisibility(View.VISIBLE);
                holder.messageComment.setText(DisplayMonet_list.get(cur_position).messageComment);
                Linkify.addLinks(holder.messageComment, Linkify.WEB_URLS);
            }
            // The stored price is written as a whole number after the str_price label.
            holder.messagePrice.setText(getResources().getString(R.string.str_price)+" "+Integer.toString((int) DisplayMonet_list.get(cur_position).messagePrice));
            // Formats the epoch-millisecond time as day-month-year with a 24-hour clock in which
            // kk runs from 01 to 24.
            holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", DisplayMonet_list.get(cur_position).messageTime));

            // The quality icon is looked up on each bind instead of through the holder. It is made
            // visible first so a recycled row hidden for an unknown grade shows again.
            ImageView fQ = (ImageView) convertView.findViewById(R.id.iQuality);
            fQ.setVisibility(View.VISIBLE);
            switch (DisplayMonet_list.get(cur_position).Qulity)
            {
                case 1:
                    fQ.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    fQ.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    fQ.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    fQ.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    fQ.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    fQ.setImageResource(R.drawable.q_unc);
                    break;
                case 7:
                    fQ.setImageResource(R.drawable.q_proof);
                    break;
                case 8:
                    fQ.setImageResource(R.drawable.q_copy);
                    break;
                default:
                    // Grades outside 1 to 8 hide the icon in rows, whereas the header quality icon
                    // shows q_zero for them.
                    fQ.setVisibility(View.INVISIBLE);
                    break;
            }
            return convertView;
        }
    }
}
