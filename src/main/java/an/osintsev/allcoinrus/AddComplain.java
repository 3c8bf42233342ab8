/*
 * Sends a complaint about one user to the AddComplain cloud function. onCreate closes the screen
 * when nobody is signed in; otherwise it takes the target's uid and name from the intent.
 * ClickSave sends the target uid, the sender's uid and the trimmed text while a spinner blocks the
 * screen. The spinner is dismissed in the callback before the outcome is handled. Success shows a
 * toast and closes; failure shows an alert and keeps the text for another try.
 */
package an.osintsev.allcoinrus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

/**
 * A complaint about a user (ContactActivity's row action "Пожаловаться"): the user's name comes in
 * the name extra, the uid in UidStrike; the text goes to the moderators through the AddComplain
 * cloud function.
 */
public class AddComplain extends AppCompatActivity {
    private FirebaseAuth mAuth;
    EditText t_complain;

    /**
     * Uid of the user being complained about. onCreate overwrites it with the intent extra, so it
     * becomes null if that extra is missing.
     */
    private String UidStrike = "";

    public void ClickSave(View view) {
        // пустая жалоба не отправляется
        if (t_complain.getText().toString().trim().equals("")) return;
        // One-second guard against double taps, timed by MyCode.button_pressed, which is shared
        // across screens.
        if ((MyCode.button_pressed + 1000) < System.currentTimeMillis()) {
            MyCode.button_pressed = System.currentTimeMillis();
            final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            // Not cancelable, so back presses and taps cannot dismiss it before the server
            // answers.
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            HashMap<String, Object> params = new HashMap<>();
            params.put("UID", UidStrike); // на кого жалоба
            params.put("FromID", mAuth.getCurrentUser().getUid()); // кто жалуется
            params.put("messageText", t_complain.getText().toString().trim());

            // идентификация клиента
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddComplain), params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject result, ParseException e) {
                    // The check avoids dismissing a dialog that is no longer on screen when the
                    // answer arrives.
                    if (WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    if (e == null) {
                        Toast.makeText(AddComplain.this, R.string.msg_complain_sent, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        MyCode.alert(e.getMessage(), AddComplain.this);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcomplain);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(getResources().getString(R.string.complain));

        mAuth = FirebaseAuth.getInstance();
        // The return is needed: without it the lines below would still run on a screen that is
        // already closing.
        if (mAuth.getCurrentUser() == null) { finish(); return; }

        UidStrike = getIntent().getStringExtra("an.osintsev.allcoinrus.UidStrike");
        ((TextView) findViewById(R.id.name_complain)).setText(getIntent().getStringExtra("an.osintsev.allcoinrus.name"));
        t_complain = (EditText) findViewById(R.id.text_complain);
    }
}
