package an.osintsev.allcoinrus;

import android.content.Intent;
import android.os.Bundle;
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
                Class<?> screen = null;
                switch (position) {
                    case 13: screen = TableList.class; break;
                    case 14: screen = Book_Main.class; break;
                    case 15: screen = MarketActivity.class; break;
                    case 12: screen = MyCollection.class; break;
                }
                if (screen != null) startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        menu.findItem(R.id.mAdmin).setVisible(user != null && Arrays.asList(getResources().getStringArray(R.array.adminlist)).contains(user.getEmail()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.mMarket: intent = new Intent(this, MarketActivity.class); break;
            case R.id.mMyCollection: intent = new Intent(this, MyCollection.class); break;
            case R.id.mDonate: intent = new Intent(this, DonateActivity.class); break;
            case R.id.mSms: intent = new Intent(this, SMSActivity.class); break;
            case R.id.mManual: intent = new Intent(this, ManualActivity.class); break;
            case R.id.mRules: intent = new Intent(this, RuleActivity.class); break;
        }
        if (intent == null) return super.onOptionsItemSelected(item);
        startActivity(intent);
        return true;
    }
}
