/*
 * Shows the signed-in user's shop balance, seller and advanced status, full-version medal and a
 * list of items to buy, all fetched from Parse cloud functions. onCreate binds the views and calls
 * ShowUser. On its first success, ShowUser's callback calls ShowShop, so cur_mozg is already set
 * when ShowShop filters the list. Tapping an item either buys it through a cloud call and then
 * refreshes via ShowUser, or sends the user off to top up. ChoseByi and AdsMediation started
 * through UpdateLauncher refresh the profile again when they return RESULT_OK, and
 * MyCode.button_pressed debounces every button and dialog action.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import java.util.Map;

public class ShopActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private ListView Myview;
    /**
     * t_money, imageaddmoney and imagemoney stay hidden until a ShowUser reply succeeds, and they
     * are hidden again when a reply fails.
     */
    private TextView t_name, t_email, t_money, t_seller, t_advanced, imageaddmoney;
    private ImageView imageicon, imagefullver, imagemoney;
    private myAdapter mAdapter;
    private Button free_button;
    //бесплатный тест
    public static final long t_freetest = 24 * 60 * 60 * 1000 * 10L;
    /**
     * Six hours in milliseconds (21,600,000); ShowUser shows free_button only once this much time
     * has passed since the stored YandexTime.
     */
    public static final long t_yandex = 6 * 60 * 60 * 1000L;

    private SharedPreferences mSettings;
    /**
     * Filled by ShowShop and read by position in both the adapter and the click listener, so list
     * view positions index it directly.
     */
    private ArrayList<Shop> shop_list = new ArrayList<>();
    /**
     * True when the full-version bit is set in the user's fullversion; ShowUser sets it before the
     * first ShowShop, which then leaves out items of type 1.
     */
    boolean cur_mozg = false;
    /**
     * Single-bit values 2^0 through 2^8; the index comes from R.integer.fullmask, which must stay
     * within 0..8 or the lookup throws.
     */
    private int[] mask = {1, 2, 4, 8, 16, 32, 64, 128, 256};

    /**
     * Set after the first shop list reply without error, so later ShowUser refreshes do not reload
     * the list; if that call fails it stays false and the next successful ShowUser retries.
     */
    private boolean b_load = false;

    /**
     * Registering in a field initializer happens during construction, before the activity is
     * created, as registerForActivityResult requires; only a RESULT_OK return re-fetches the
     * profile, so a cancelled top-up or ad leaves the shown balance unchanged.
     */
    private ActivityResultLauncher<Intent> UpdateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() ==RESULT_OK){
                ShowUser();
            }
        }
    });
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mAuth = FirebaseAuth.getInstance();
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        free_button = findViewById(R.id.free_button);
        // Stays hidden until ShowUser decides from YandexTime whether the free reward is
        // available.
        free_button.setVisibility(View.GONE);

        // Without a signed-in user the screen closes at once; the return matters because later
        // lines call getCurrentUser() and would dereference null.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        } else {
            //надо обновить статус
            try {
                // Refreshes the user's online status; a ParseException here is caught and ignored,
                // so the shop still opens.
                MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(), this);
            } catch (ParseException e) {

            }
        }

        //определить начальные значения
        imageicon = (ImageView) findViewById(R.id.foto);
        // The avatar is shown now from Firebase data and loaded again in ShowUser's reply; an
        // empty image string falls back to the default picture.
        if (!MyCode.GetDisplayImg(mAuth.getCurrentUser()).equals("")) {
                    Picasso.get().load(MyCode.GetDisplayImg(mAuth.getCurrentUser())).fit().error(R.drawable.deffoto).
                    transform(new CircularTransformation(0)).
                    into(imageicon);
        } else {
            imageicon.setImageResource(R.drawable.deffoto);
        }

        t_name = findViewById(R.id.fio);
        // Provisional name from Firebase; ShowUser replaces it with the server's displayname, or
        // with an empty string if that is missing.
        t_name.setText(mAuth.getCurrentUser().getDisplayName());
        t_email = findViewById(R.id.status);
        t_email.setText(mAuth.getCurrentUser().getEmail());

        t_money = findViewById(R.id.textmoney);
        t_seller = findViewById(R.id.seller);
        t_advanced = findViewById(R.id.advanced);
        imagefullver = findViewById(R.id.fullver);
        imageaddmoney = findViewById(R.id.textmoneyX);
        imagemoney = findViewById(R.id.money);
        // The balance views stay hidden until the first ShowUser reply, so no balance appears
        // before the server answers.
        t_money.setVisibility(View.GONE);
        imageaddmoney.setVisibility(View.GONE);
        imagemoney.setVisibility(View.GONE);

        Myview = findViewById(R.id.list_of_shop);
        // Устанавливаем адаптер
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        Myview.setOnItemClickListener(MyviewOnItemClickListener);


        // Starts the load chain: ShowUser first, then ShowShop from its callback.
        ShowUser();


    }

    private AdapterView.OnItemClickListener MyviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An item whose value is 0 cannot be bought and only shows a toast; this is checked
            // before the price is compared with currentMoney.
            if (shop_list.get(position).value == 0) {
                Toast.makeText(ShopActivity.this, getResources().getString(R.string.msg_errornotovar), Toast.LENGTH_LONG).show();
            } else if (shop_list.get(position).Money <= currentMoney) {
                //если достаточно средств
                new AlertDialog.Builder(ShopActivity.this, R.style.MyAlertDialog).setTitle(shop_list.get(position).name).setMessage(shop_list.get(position).caption).setNegativeButton(android.R.string.cancel, null).setPositiveButton("Оплатить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Shared debounce: a tap counts only if more than 500 ms have passed since
                        // the last accepted one on any button. For example, after a tap accepted
                        // at 10,000 ms, a tap at 10,400 ms is dropped and one at 10,501 ms goes
                        // through.
                        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
                            MyCode.button_pressed = System.currentTimeMillis();
                            // The server receives the user's UID, the item's type and id_shop, and
                            // the value DeCode builds from string resources under the MyKey name;
                            // the price itself is not sent.
                            Map<String, Object> params = new HashMap<>();
                            params.put("UID", mAuth.getCurrentUser().getUid());
                            params.put("type", shop_list.get(position).type);
                            params.put("id_shop", shop_list.get(position).id);
                            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                            // Runs in the background; on success ShowUser re-reads the balance and
                            // statuses rather than subtracting the price locally, and then the
                            // success message is shown.
                            ParseCloud.callFunctionInBackground(getResources().getString(R.string.ByiShopItem), params, new FunctionCallback<List<ParseObject>>() {
                                @Override
                                public void done(List<ParseObject> object, ParseException e) {
                                    if (e != null) {
                                        MyCode.alert(e.getMessage(), ShopActivity.this);
                                    } else {
                                        ShowUser();
                                        MyCode.alert("Покупка завершена успешно!", ShopActivity.this);
                                    }
                                }
                            });
                        }
                    }
                }).create().show();
            } else {
                //если недостаточно средств
                new AlertDialog.Builder(ShopActivity.this, R.style.MyAlertDialog).setTitle(shop_list.get(position).name).setMessage(getResources().getString(R.string.msg_errornomonet)).setNegativeButton(android.R.string.cancel, null).setPositiveButton("Получить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
                            MyCode.button_pressed = System.currentTimeMillis();

                            // Unlike ClickAddMoney, this opens ChoseByi with startActivity rather
                            // than UpdateLauncher, so coming back does not refresh the balance.
                            Intent intent = new Intent(ShopActivity.this, ChoseByi.class);
                            startActivity(intent);
                        }
                    }
                }).create().show();
            }
        }
    };

    /**
     * Fetches all shop items and rebuilds shop_list; synchronized covers only building and sending
     * the request, because the reply arrives later in the callback.
     */
    private synchronized void ShowShop() {
        Map<String, String> params = new HashMap();
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetShopList), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), ShopActivity.this);
                } else {
                    // A null list keeps the old items but still marks the shop as loaded and
                    // refreshes the adapter.
                    if (object != null) {
                        // Cleared only after a reply without error, so a failed call keeps
                        // whatever was listed before.
                        shop_list.clear();
                        for (ParseObject objectItem : object) {
                            Shop shop = new Shop();
                            shop.Money = objectItem.getInt("Money");
                            // A missing caption or name becomes an empty string, so those rows
                            // show blank text.
                            if (objectItem.getString ("caption") != null ) {
                                shop.caption = objectItem.getString("caption");
                            } else {
                                shop.caption = "";
                            }
                            shop.id = objectItem.getInt("id_shop");
                            if (objectItem.getString ("name") != null ) {
                                shop.name = objectItem.getString("name");
                            } else {
                                shop.name ="";
                            }
                            shop.prize = objectItem.getLong("prize");
                            shop.type = objectItem.getInt("type");
                            shop.value = objectItem.getInt("value");
                            // Full-version owners do not see type 1 items; this relies on cur_mozg
                            // having been set by ShowUser before this call.
                            if (cur_mozg && shop.type == 1) {

                            } else {
                                shop_list.add(shop);
                            }
                        }
                    }
                    b_load = true;
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Expiry times in epoch milliseconds, 0 when the server has none.
     */
    Long my_seller, my_advanced;

    /**
     * Balance from the last successful ShowUser; the click listener compares item prices against
     * it.
     */
    Integer currentMoney = 0;

    /**
     * Fetches the user's shop record and refreshes the balance, statuses, medal, avatar and name.
     * It is called on create, after a purchase and after a RESULT_OK return, and it triggers
     * ShowShop only until the list has loaded once.
     */
    private synchronized void ShowUser() {
        Map<String, String> params = new HashMap();
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetShopCertified), params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // On failure the balance views are hidden and ShowShop is not called.
                if (e != null) {
                    MyCode.alert(e.getMessage(), ShopActivity.this);
                    t_money.setVisibility(View.GONE);
                    imageaddmoney.setVisibility(View.GONE);
                    imagemoney.setVisibility(View.GONE);
                }
                else {
                    if (object != null) {
                        currentMoney = object.getInt("money");
                        if (currentMoney == null) {
                            currentMoney = 0;
                        }

                        t_money.setText( Integer.toString(currentMoney));
                        Date date = object.getDate("seller");
                        // A missing seller date counts as 0, and any value up to 1 ms is treated
                        // as having no seller status.
                        if (date == null) {
                            my_seller = 0L;
                        } else {
                            my_seller = date.getTime();
                        }

                        // Example: a seller date later than now shows the selleractive text with
                        // that date as dd-MM-yyyy, while an earlier date shows sellernoactive with
                        // the date.
                        if (my_seller == null || my_seller <= 1) {
                            my_seller = 0L;
                            t_seller.setVisibility(View.VISIBLE);
                            t_seller.setText(getResources().getString(R.string.seller) + " " + getResources().getString(R.string.sellerno));
                        } else {
                            t_seller.setVisibility(View.VISIBLE);
                            if (my_seller > new Date().getTime()) {
                                //активен ещё
                                t_seller.setText(getResources().getString(R.string.seller) + " " + getResources().getString(R.string.selleractive) + " " + DateFormat.format("dd-MM-yyyy", my_seller));
                            }else {
                                t_seller.setText(getResources().getString(R.string.seller) + " " + getResources().getString(R.string.sellernoactive) + " " + DateFormat.format("dd-MM-yyyy", my_seller));
                            }

                        }

                        // The advanced date follows the same rules as seller and reuses the
                        // sellerno, selleractive and sellernoactive texts.
                        date = object.getDate("advanced");
                        if (date == null) {
                            my_advanced = 0L;
                        } else {
                            my_advanced = date.getTime();
                        }


                        if (my_advanced == null || my_advanced <= 1) {
                            my_advanced = 0L;
                            t_advanced.setVisibility(View.VISIBLE);
                            t_advanced.setText(getResources().getString(R.string.advanced) + " " + getResources().getString(R.string.sellerno));
                        } else {
                            t_advanced.setVisibility(View.VISIBLE);
                            if (my_advanced > new Date().getTime()) {
                                //активен ещё
                                t_advanced.setText(getResources().getString(R.string.advanced) + " " + getResources().getString(R.string.selleractive) + " " + DateFormat.format("dd-MM-yyyy", my_advanced));
                            }else {
                                t_advanced.setText(getResources().getString(R.string.advanced) + " " + getResources().getString(R.string.sellernoactive) + " " + DateFormat.format("dd-MM-yyyy", my_advanced));
                            }

                        }
                        Integer fullversion = object.getInt("fullversion");
                        date = object.getDate("YandexTime");
                        Long LyandexTime = 0L;
                        if (date == null) {
                            LyandexTime = 0L;
                        } else {
                            LyandexTime = date.getTime();
                        }

                        if (LyandexTime == null) LyandexTime = 0L;
                        //если прошло больше 6 часов
                        if (new Date().getTime() > LyandexTime + t_yandex) {
                            free_button.setVisibility(View.VISIBLE);
                        } else {
                            free_button.setVisibility(View.GONE);
                        }

                        if (fullversion != null) {
                            // Tests one bit: with fullmask 2 the mask is 4, so fullversion 5
                            // (binary 101) gives 5 & 4 = 4 and cur_mozg is true, while fullversion
                            // 3 gives 0 and false.
                            cur_mozg = (fullversion & mask[getResources().getInteger(R.integer.fullmask)]) == mask[getResources().getInteger(R.integer.fullmask)];
                            if (cur_mozg) {
                                // The choice between the two medals is left to MyCode.ExecuteMozg,
                                // applied to the whole fullversion value.
                                if (MyCode.ExecuteMozg(fullversion)) {
                                    imagefullver.setImageResource(R.drawable.gold_medal);
                                } else {
                                    imagefullver.setImageResource(R.drawable.medal);
                                }

                                imagefullver.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE keeps the medal's space in the layout, unlike the GONE
                                // used for the balance views.
                                imagefullver.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            imagefullver.setVisibility(View.INVISIBLE);
                        }
                        //обновлю свою аватарку
                        if (!MyCode.GetDisplayImg(mAuth.getCurrentUser()).equals("")) {
                            Picasso.get().load(MyCode.GetDisplayImg(mAuth.getCurrentUser())).fit().error(R.drawable.deffoto).
                                    transform(new CircularTransformation(0)).into(imageicon);
                        } else {
                            imageicon.setImageResource(R.drawable.deffoto);
                        }
                        String name = object.getString("displayname");
                        if (name == null) name = "";
                        t_name.setText(name);

                    }
                    // Reached on any reply without error, including a null record, so the balance
                    // views appear even when currentMoney was not updated.
                    t_money.setVisibility(View.VISIBLE);
                    imageaddmoney.setVisibility(View.VISIBLE);
                    imagemoney.setVisibility(View.VISIBLE);
                    // Loads the shop only once; cur_mozg has been set above by this point, which
                    // ShowShop's type 1 filter depends on.
                    if (!b_load) ShowShop();
                }
            }
        });
    }


    /**
     * Goes through UpdateLauncher, so a RESULT_OK return from ChoseByi refreshes the balance.
     */
    public void ClickAddMoney(View view) {
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();

            Intent intent = new Intent(ShopActivity.this, ChoseByi.class);
            UpdateLauncher.launch(intent);
        }
    }


    /**
     * Binds shop_list to the list view by reading the activity's list directly, so whoever changes
     * the list must call notifyDataSetChanged afterwards.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shop_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Shop; callers index shop_list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, so every view in it is set again below.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.shop_item, null);
            }

            TextView caption_text = (TextView) convertView.findViewById(R.id.caption_text);
            TextView name_text = (TextView) convertView.findViewById(R.id.name_text);
            TextView price_text = (TextView) convertView.findViewById(R.id.price_text);
            ImageView foto = (ImageView) convertView.findViewById(R.id.fotoitem);
            // The caption_text view shows the item's name and name_text shows its caption.
            caption_text.setText(shop_list.get(position).name);
            name_text.setText(shop_list.get(position).caption);
            price_text.setText( Long.toString(shop_list.get(position).Money));

            // Only types 0, 1 and 4 load a picture here; any other type clears the recycled row's one.
            switch (shop_list.get(position).type) {
                case 0:
                    Picasso.get().load(R.drawable.prodaves).fit().error(R.drawable.deffoto).
                            transform(new CircularTransformation(0)).into(foto);
                    break;
                case 1:
                    Picasso.get().load(R.drawable.medal_full).fit().error(R.drawable.deffoto).
                            transform(new CircularTransformation(0)).into(foto);
                    break;
                case 4:
                    Picasso.get().load(R.drawable.advanced).fit().error(R.drawable.deffoto).
                            transform(new CircularTransformation(0)).into(foto);
                    break;
                default:
                    Picasso.get().cancelRequest(foto);
                    foto.setImageDrawable(null);
                    break;
            }

            return convertView;
        }
    }

    /**
     * Opens the purchase history for the current user; the user extra of 0 is passed to
     * HistoryShopActivity as it stands.
     */
    public void ClickHistory(View view) {
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();

            Intent history = new Intent(ShopActivity.this, HistoryShopActivity.class);
            history.putExtra("an.osintsev.allcoinrus.Uid", mAuth.getCurrentUser().getUid());
            history.putExtra("an.osintsev.allcoinrus.user", 0);
            startActivity(history);
        }
    }

    /**
     * Opens AdsMediation through UpdateLauncher, so a RESULT_OK return refreshes the balance and
     * whether the free button shows.
     */
    public void free_Click(View view) {
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();

            Intent intent = new Intent(ShopActivity.this, AdsMediation.class);
            UpdateLauncher.launch(intent);
        }
    }

}
