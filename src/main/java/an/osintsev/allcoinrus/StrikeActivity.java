/*
 * Lists users with strikes inside the chat_main layout, fetched once from a Parse cloud function,
 * with the message input, send button and loading text hidden. onCreate closes the screen when
 * nobody is signed in and otherwise calls displayStrikeUsers. Its callback builds one text row per
 * returned user and sets a click handler that opens UserProfile for that user.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrikeActivity extends Activity {

    private FirebaseAuth mAuth;
    TextView t_doload;
    ImageView fab;
    EditText input;
    private SharedPreferences mSettings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the chat screen layout; only its list is used here.
        setContentView(R.layout.chat_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        t_doload = findViewById(R.id.doloadmsg);
        t_doload.setVisibility(View.GONE);


        mAuth = FirebaseAuth.getInstance();

        // Without a signed-in user the screen finishes, but onCreate still runs to the end and
        // hides fab and input.
        if (mAuth.getCurrentUser() == null) {
            finish();
        } else {
            displayStrikeUsers();
        }

        fab = (ImageView) findViewById(R.id.fab);
        input = (EditText) findViewById(R.id.input);
        fab.setVisibility(View.GONE);
        input.setVisibility(View.GONE);

    }


    /**
     * The users who have strikes, most first; a tap opens the profile, where they are added or removed.
     */
    private void displayStrikeUsers() {
        // Declared final so the asynchronous callback can set its adapter.
        final ListView list = (ListView) findViewById(R.id.list_of_messages);
        HashMap<String, Object> params = new HashMap<>();
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetStrikeUser), params, new FunctionCallback<List<ParseObject>>() {
            public void done(final List<ParseObject> ret, ParseException e) {
                // On error the alert is shown and the list gets no adapter.
                if (e != null) {
                    MyCode.alert(e.getMessage(), StrikeActivity.this);
                    return;
                }
                // Rows are built in the order the server returns them, so a row's position is also
                // its index in ret, which the click handler relies on.
                List<String> rows = new ArrayList<>();
                for (ParseObject po : ret) {
                    // Each row is the display name, a line break, then the strike_count text
                    // followed by the strike number.
                    rows.add(po.getString("displayname") + "\n" + getResources().getString(R.string.strike_count) + po.getInt("strike"));
                }
                // Each row uses the admin layout, with its text placed in the message_text view.
                list.setAdapter(new ArrayAdapter<>(StrikeActivity.this, R.layout.admin, R.id.message_text, rows));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent intent = new Intent(StrikeActivity.this, UserProfile.class);
                        // Passes the tapped user's name, image and the value under the key named
                        // by R.string.UID to UserProfile.
                        intent.putExtra("an.osintsev.allcoinrus.username", ret.get(position).getString("displayname"));
                        intent.putExtra("an.osintsev.allcoinrus.foto", ret.get(position).getString("img"));
                        intent.putExtra("an.osintsev.allcoinrus.Uid", ret.get(position).getString(getResources().getString(R.string.UID)));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Only calls super; nothing extra happens on start or stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
