/*
 * Lists the entries of R.array.razdel and opens the screen each one stands for. A tap on positions
 * 0..11 opens MonetActivityNew with the section's general._id from mId and the entry's name.
 * Positions 12..15 open fixed screens. onCreate may also open ViewSaveLoadActivity as a backup
 * reminder, based on stored settings. The options menu opens further screens, and the admin entry
 * is shown only to listed accounts.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;

/**
 * The main screen: the entries of R.array.razdel. Positions 0..11 are the catalogue sections.
 */
public class MainActivity extends AppCompatActivity {

    /** Section position (as in R.array.razdel and the section preferences) to general._id, as in MyCollection. */
    static final int[] mId = {0, 1, 2, 3, 4, 5, 11, 6, 7, 8, 9, 10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView list = findViewById(R.id.list_razdel);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.razdel)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays null for positions without a case, so a tap on such a position does
                // nothing.
                Class<?> screen = null;
                // mId has 12 entries, so this covers positions 0..11; for example, position 6
                // sends id 11 and position 7 sends id 6.
                if (position < mId.length) {
                    Intent intent = new Intent(MainActivity.this, MonetActivityNew.class);
                    intent.putExtra("an.osintsev.allcoinrus.id_general", mId[position]);
                    intent.putExtra("an.osintsev.allcoinrus.name", getResources().getStringArray(R.array.razdel)[position]);
                    startActivity(intent);
                    return;
                }
                // Reached only for positions 12 and up.
                switch (position) {
                    case 13: screen = TableList.class; break;
                    case 14: screen = Book_Main.class; break;
                    case 15: screen = MarketActivity.class; break;
                    case 12: screen = MyCollection.class; break;
                }
                if (screen != null) startActivity(new Intent(MainActivity.this, screen));
            }
        });
        // The backup reminder (R.array.notification_style: never, once a week, once a month): changed data
        // and no backup for that long offers the backup choice.
        SharedPreferences settings = getSharedPreferences("mysettings", MODE_PRIVATE);
        // The setting is stored as a string with default "1"; 0 turns the reminder off, 1 gives 7
        // days and any other value 30 days.
        int remind = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.APP_PREFERENCES_AUTOSAVE), "1"));
        long days = remind == 1 ? 7 : 30;
        // All three must hold: the reminder is on, the changed-data flag is set, and the time
        // since the stored notification time is at least the period. With no stored time the base
        // is 0, so changed data triggers the reminder at once. days is a long, so the product
        // stays in long arithmetic: 30 days is 2,592,000,000 ms, beyond int range.
        if (remind > 0 && settings.getBoolean(getString(R.string.APP_PREFERENCES_CHANGEDATA), false)
                && System.currentTimeMillis() - settings.getLong(getString(R.string.APP_PREFERENCES_NOTOFICATION_TIME), 0) >= days * 24 * 60 * 60 * 1000L)
            startActivity(new Intent(this, ViewSaveLoadActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The admin entry is shown only to a signed-in user whose email is in R.array.adminlist;
        // when signed out it is hidden.
        menu.findItem(R.id.mAdmin).setVisible(user != null && Arrays.asList(getResources().getStringArray(R.array.adminlist)).contains(user.getEmail()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.mContacts: intent = new Intent(this, ContactActivity.class); break;
            case R.id.mAds: intent = new Intent(this, AdsActivity.class); break;
            case R.id.mBuy: intent = new Intent(this, BuyActivity.class); break;
            case R.id.mLeaders: intent = new Intent(this, ZvezdaActivity.class); break;
            case R.id.mSearchUser: intent = new Intent(this, SearchUserActivity.class); break;
            case R.id.mBanned: intent = new Intent(this, UserBannedActivity.class); break;
            // The six online-users entries open the same screen and differ only in the type extra,
            // 0..5.
            case R.id.mOnline0: intent = new Intent(this, UserOnlineActivity.class).putExtra("an.osintsev.allcoinrus.type", 0); break;
            case R.id.mOnline1: intent = new Intent(this, UserOnlineActivity.class).putExtra("an.osintsev.allcoinrus.type", 1); break;
            case R.id.mOnline2: intent = new Intent(this, UserOnlineActivity.class).putExtra("an.osintsev.allcoinrus.type", 2); break;
            case R.id.mOnline3: intent = new Intent(this, UserOnlineActivity.class).putExtra("an.osintsev.allcoinrus.type", 3); break;
            case R.id.mOnline4: intent = new Intent(this, UserOnlineActivity.class).putExtra("an.osintsev.allcoinrus.type", 4); break;
            case R.id.mOnline5: intent = new Intent(this, UserOnlineActivity.class).putExtra("an.osintsev.allcoinrus.type", 5); break;
            case R.id.mAdmin: intent = new Intent(this, AdminActivity.class); break;
            case R.id.mMarket: intent = new Intent(this, MarketActivity.class); break;
            case R.id.mMyCollection: intent = new Intent(this, MyCollection.class); break;
            case R.id.mSettings: intent = new Intent(this, SettingActivity.class); break;
            case R.id.mDonate: intent = new Intent(this, DonateActivity.class); break;
            case R.id.mSms: intent = new Intent(this, SMSActivity.class); break;
            case R.id.mManual: intent = new Intent(this, ManualActivity.class); break;
            case R.id.mRules: intent = new Intent(this, RuleActivity.class); break;
            case R.id.mQueryShop: intent = new Intent(this, QueryShopActivity.class); break;
            case R.id.mQueryShop2: intent = new Intent(this, QueryShopActivity2.class); break;
            case R.id.mAuction: intent = new Intent(this, AuctionActivity.class); break;
            case R.id.mDraws: intent = new Intent(this, DrawActivity.class); break;
        }
        // Items without a case here go to the default handling and are not consumed.
        if (intent == null) return super.onOptionsItemSelected(item);
        startActivity(intent);
        return true;
    }
}
