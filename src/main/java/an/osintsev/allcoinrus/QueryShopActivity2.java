/*
 * Shows the signed-in user's balance and charges a fixed 35 for access to
 * BestUserExchangeActivity, with ChoseByi reachable for adding funds. Without a signed-in Firebase
 * user, onCreate finishes at once. Otherwise it requests the balance from the Parse cloud function
 * named by R.string.GetUserMoney. The background callback sets currentMoney and reveals the OK
 * button, and Clicksign_ok compares currentMoney with the price.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

public class QueryShopActivity2 extends AppCompatActivity {

    private FirebaseAuth mAuth;

    private TextView t_money;
    private Button but_ok;

    /**
     * Null until a successful cloud callback; the OK button starts hidden so this is not read
     * before then.
     */
    Integer currentMoney;

    public void ClickAddMoney(View v)
    {
        Intent intent = new Intent(this, ChoseByi.class);
        startActivity(intent);
    }
    public void Clicksign_cancel(View v)
    {
        this.finish();
    }
    public void Clicksign_ok(View v)
    {
        // A balance of 34 keeps the screen open with the not-enough-funds toast; 35 or more opens
        // BestUserExchangeActivity and finishes this screen so Back skips it.
        if (currentMoney<35)
            Toast.makeText(this, getResources().getString(R.string.msg_errornomonet), Toast.LENGTH_LONG).show();
        else
        {
            Intent intent = new Intent(this, BestUserExchangeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Получаем вид с файла query_shop2.xml, который применим для Activity
        setContentView(R.layout.query_shop2);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // привязываем FirebaseAuth
        mAuth=FirebaseAuth.getInstance();
        if(mAuth.getCurrentUser()==null) {
            finish();
            // Returning here keeps getUid below from running on a null user.
            return;
        }
        t_money=(TextView)findViewById(R.id.textmoney);
        but_ok=(Button)findViewById(R.id.sign_ok);
        // Made visible only by a successful callback, after currentMoney has been assigned.
        but_ok.setVisibility(View.INVISIBLE);
        // запрашиваем баланс пользователя
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        // Second parameter: its name comes from R.string.MyKey and its value is produced by DeCode
        // from string resources and characters 4 to 13 of default_web_client_id.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserMoney), params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // A failed call removes the balance text and leaves OK hidden; cancel and
                // add-funds still work.
                if (e != null) {
                    t_money.setVisibility(View.GONE);
                    but_ok.setVisibility(View.INVISIBLE);
                } else if (object != null) {
                    currentMoney = object.getInt("money");
                    if (currentMoney == null)
                        currentMoney=0;
                    t_money.setText(Long.toString(currentMoney));
                    but_ok.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
