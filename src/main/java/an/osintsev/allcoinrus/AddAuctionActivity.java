/*
 * Publishes a new notice through the editing form it inherits. onCreate empties the three photo
 * extras before the parent sets up, then reads the notice type and puts the price from the money
 * extra in the title. Save_Click runs only when the device clock is set automatically. It gathers
 * the form fields, the user's identity and the photos into one parameter map and sends it to the
 * AddAuction cloud function. On success the screen closes with RESULT_OK.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

/**
 * Places a new notice: the form of EditAuctionActivity (layout byi_auction), paid on the server from
 * the balance (extra typeauction 0 normal, 1 highlighted; extra money is its price).
 */
public class AddAuctionActivity extends EditAuctionActivity {

    int typeauction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so anything the parent reads from these extras
        // while it sets up is empty.
        getIntent().putExtra("an.osintsev.allcoinrus.foto1", "");
        getIntent().putExtra("an.osintsev.allcoinrus.foto2", "");
        getIntent().putExtra("an.osintsev.allcoinrus.foto3", "");
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, and 0 when the extra is missing. It is sent to the server as
        // the type field.
        typeauction = getIntent().getIntExtra("an.osintsev.allcoinrus.typeauction", 0);
        setTitle("Подать объявление (" + getIntent().getIntExtra("an.osintsev.allcoinrus.money", 0) + ")");
        b_save.setText("Разместить");
    }

    @Override
    public void Save_Click(View v) {
        // With automatic time off, the server is never called; the alert is the only feedback.
        if (!MyCode.isTimeAutomatic(this)) {
            MyCode.alert(getResources().getString(R.string.settingtime), this);
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A display name saved in preferences takes priority; the account's own name is used only
        // when the saved one is empty.
        String username = getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
        if (username.equals("")) username = user.getDisplayName();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UID", user.getUid());
        params.put("messageUser", username);
        params.put("messageFoto", MyCode.GetDisplayImg(user));
        params.put("mainText", t_maintext.getText().toString());
        params.put("descriptionText", t_descriptiontext.getText().toString());
        params.put("messageText", t_text.getText().toString());
        // The spinner's position index is sent, not its text.
        params.put("app", app_type.getSelectedItemPosition());
        params.put("type", typeauction);
        params.put("chat", check.isChecked());
        params.put("foto1", foto1);
        params.put("foto2", foto2);
        params.put("foto3", foto3);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddAuction), params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    // A SCRIPT_ERROR from the cloud function is shown with the msg_errornomonet
                    // text, and any other failure shows the exception message. Either way the
                    // screen stays open so the user can try again.
                    Toast.makeText(AddAuctionActivity.this, e.getCode() == ParseException.SCRIPT_ERROR ? getResources().getString(R.string.msg_errornomonet) : e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(AddAuctionActivity.this, "Объявление размещено!", Toast.LENGTH_LONG).show();
                // RESULT_OK tells the caller that a notice was placed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
