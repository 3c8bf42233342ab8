/*
 * Admin menu that lists the admin_panel string array and opens other admin screens on tap.
 * onCreate closes the screen when no Firebase user is signed in, or when that user's email is not
 * in the adminlist array. Taps on positions 0, 1 and 6 start AddBannedUser, StrikeActivity and
 * TimeSellersActivity; other positions do nothing.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AdminActivity extends Activity {
    private myAdapter mAdapter;
    private ListView Myview;
    TextView t_dosearch;
    private FirebaseAuth mAuth;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.city_main);
        getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle("Администраторская");

        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) { // нет такого юзера
            finish();
            // The return stops onCreate here, before the admin check below calls
            // getCurrentUser().getEmail() on a missing user.
            return;
        }

// пробежажимся за администраторов по списку
        List<String> admin_list = new ArrayList<>();
        // Copies the adminlist array into a list, looking up the resource again on each pass.
        for (int i=0;i<getResources().getStringArray(R.array.adminlist).length;i++) {
            admin_list.add(getResources().getStringArray(R.array.adminlist)[i]);
        }

        // indexOf compares with equals, so the email has to match an entry exactly, including
        // letter case.
        if (admin_list.indexOf(mAuth.getCurrentUser().getEmail())==-1) {
        finish();}


        Myview = (ListView)findViewById(R.id.list_of_city);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        Myview.setOnItemClickListener(MyviewOnItemClickListener);

        t_dosearch = (TextView) findViewById(R.id.dosearch);
        // The shared city_main layout has a search field, which this screen hides.
        t_dosearch.setVisibility(View.GONE);


    }

    private AdapterView.OnItemClickListener MyviewOnItemClickListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Positions refer to the order of entries in the admin_panel array, so reordering that
            // array changes which screen each row opens.
            if (position == 0) {
                //забанен
                Intent intent = new Intent(AdminActivity.this, AddBannedUser.class);
                startActivity(intent);

            }
            if (position == 1) {
                //панель страйков забанов и тд
                Intent intent = new Intent(AdminActivity.this, StrikeActivity.class);
                startActivity(intent);

            }
            if (position == 6) {
                Intent intent = new Intent(AdminActivity.this, TimeSellersActivity.class);
                startActivity(intent);

            }
            }
        };


        public class myAdapter extends BaseAdapter {

            private LayoutInflater mLayoutInflater;

            public myAdapter(Context context) {
                mLayoutInflater = LayoutInflater.from(context);
            }


            @Override
            public int getCount() {
                // The row count is taken from admin_panel on each call, so rows without a branch
                // in the click listener still appear.
                return getResources().getStringArray(R.array.admin_panel).length;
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
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused when available; the admin row layout is inflated only
                // when the list passes none.
                if (view == null) {
                    view = mLayoutInflater.inflate(R.layout.admin, null);
                }

                TextView aname = (TextView) view.findViewById(R.id.message_text);
                aname.setText(getResources().getStringArray(R.array.admin_panel)[position]);




                return view;
            }


        }
    }
