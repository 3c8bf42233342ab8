/*
 * Lists packs of in-app coins for sale, loaded from a Parse cloud function, and opens the chosen
 * pack's link in Full2. onCreate checks for a signed-in user, builds the list with an empty
 * adapter and sends the request. The callback fills shop_list and refreshes the adapter. Tapping a
 * row passes that entry's http field on and closes this screen.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyShopActivity extends AppCompatActivity {
    private TextView t_search;
    private ListView Myview;
    private myAdapter mAdapter;
    /**
     * Filled only by the cloud callback; it is empty until then, so the list starts blank.
     */
    private ArrayList<ShopYandex> shop_list = new ArrayList<ShopYandex>();
    private FirebaseAuth mAuth;

    private AdapterView.OnItemClickListener MyviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Ignores taps within one second of the last one, using a timestamp shared through
            // MyCode. For example, a second tap 400 ms after the first does nothing.
            if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
                MyCode.button_pressed = System.currentTimeMillis();
                Intent intent = new Intent(BuyShopActivity.this, Full2.class);
                intent.putExtra("an.osintsev.allcoinrus.http", shop_list.get(position).http);
                startActivity(intent);
                // The shop screen closes after starting Full2, so Back does not return to it.
                BuyShopActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setTitle(getResources().getStringArray(R.array.ListSetByi)[1]);

        mAuth = FirebaseAuth.getInstance();

        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Without a signed-in user the screen closes before the request is sent.
        if (currentUser == null) {
            BuyShopActivity.this.finish();
            return;
        }

        t_search = (TextView) findViewById(R.id.dosearch);
        t_search.setText(getResources().getString(R.string.msg_search_item));

        Myview = (ListView) findViewById(R.id.list_of_city); // вывод списка
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        Myview.setOnItemClickListener(MyviewOnItemClickListener);

        HashMap<String, String> params = new HashMap<String, String>();
        // Only the key entry is sent; the function gets no other arguments here.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetShopYandexList), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> packages, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), BuyShopActivity.this);
                } else if (packages != null) {
                    // Clears the list first, so a repeated callback replaces the entries instead
                    // of appending to them.
                    shop_list.clear();
                    for (ParseObject item : packages) {
                        ShopYandex shopYandex = new ShopYandex();
                        shopYandex.Money = item.getInt("Money");
                        shopYandex.prize = item.getInt("prize");
                        shopYandex.value = item.getInt("value");
                        shopYandex.http = item.getString("http");
                        // Entries whose value is 0 are dropped and never shown.
                        if(shopYandex.value != 0) shop_list.add(shopYandex);
                    }

                    // Hides the searching text once data arrives, even when no entry is left.
                    t_search.setVisibility(View.GONE);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
            }
        });
        //------------------------------------------------------------------------------------------------------------------

    } // onCreate
//------------------------------------------------------------------------------------------------------------------------------------------

    public class myAdapter extends BaseAdapter { // задание параметров каждого элемента списка
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shop_list.size();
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
        public View getView(int i, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.shop_yandex_item, null);
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.name_text);
            TextView priceTextView = (TextView) convertView.findViewById(R.id.price_text);

            // The row shows the prize as "+N монет" and the price as "N руб". For example, prize
            // 50 and Money 99 give "+50 монет" and "99 руб".
            nameTextView.setText("+" + Integer.toString(shop_list.get(i).prize) + " монет");
            priceTextView.setText(Integer.toString(shop_list.get(i).Money) + " руб");

            ImageView img = (ImageView) convertView.findViewById(R.id.fotoitem);

            // Every row shows the same bundled drawable, loaded fitted and circular.
            Picasso.get().load(R.drawable.item_moneys).fit()
                    .error(R.drawable.item_moneys).transform(new CircularTransformation(0))
                    .into(img);

            return convertView;
        }
    }
}
