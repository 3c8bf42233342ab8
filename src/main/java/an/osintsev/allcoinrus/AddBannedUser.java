/*
 * Admin form that sends one ban-list entry to the AddBanned cloud function. onCreate binds the
 * five fields and closes the screen when nobody is signed in. ClickSave trims every field, adds
 * the signed-in admin's uid as myUID and calls the server, closing only on success. A one-second
 * guard kept in MyCode.button_pressed stops a double tap from sending the entry twice.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Admin form (AdminActivity, first entry): adds an entry to the ban list that UserBannedActivity
 * searches and BanListShow shows. The UID links the entry to an account of the app, if there is one.
 */
public class AddBannedUser extends Activity {
    private FirebaseAuth mAuth;
    EditText e_uid, e_name, e_city, e_adres, e_link;

    public void ClickSave(View v) {
        // Nothing is sent when both name and UID are blank, but either one alone is enough. For
        // example, a name with no UID gives an entry not tied to any account.
        if (e_name.getText().toString().trim().equals("") && e_uid.getText().toString().trim().equals("")) return;
        // The timestamp is shared through MyCode, so a tap on another screen within the last
        // second also blocks this one.
        if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
            HashMap<String, Object> params = new HashMap<>();
            params.put("UID", e_uid.getText().toString().trim());
            params.put("name", e_name.getText().toString().trim());
            params.put("city", e_city.getText().toString().trim());
            params.put("adres", e_adres.getText().toString().trim());
            params.put("link", e_link.getText().toString().trim());
            params.put("myUID", mAuth.getCurrentUser().getUid());
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBanned), params, new FunctionCallback<Boolean>() {
                public void done(Boolean ok, ParseException e) {
                    // On error the form stays open with its text, so the admin can send it again.
                    if (e != null) {
                        Toast.makeText(AddBannedUser.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AddBannedUser.this, "Добавлено в бан-лист!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }
    }

    public void ClickClose(View v) {
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_banned);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle("Бан-лист");
        e_uid = (EditText) findViewById(R.id.b_uid);
        e_name = (EditText) findViewById(R.id.b_name);
        e_city = (EditText) findViewById(R.id.b_city);
        e_adres = (EditText) findViewById(R.id.b_adres);
        e_link = (EditText) findViewById(R.id.b_link);
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) { // нет такого юзера
            finish();
        }
    }
}
