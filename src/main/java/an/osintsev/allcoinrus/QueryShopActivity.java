/*
 * Shows the signed-in user's balance and lets them pay for access to UserExchangeActivity, or go
 * to ChoseByi to add funds. onCreate closes the screen when no Firebase user is signed in.
 * Otherwise it asks the Parse cloud function named by R.string.GetUserMoney for the balance in the
 * background. The callback stores the balance in currentMoney and makes the OK button visible.
 * Clicksign_ok then checks that balance against a fixed price of 15.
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

public class QueryShopActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;

    private TextView t_money;
    private Button but_ok;

    /**
     * Balance from the cloud call; it stays null until the callback gets an object back, which is
     * why the OK button starts hidden.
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
    /**
     * With a balance of 14 the not-enough-funds toast shows and the screen stays open; with 15 or
     * more UserExchangeActivity opens and this screen finishes, so Back does not return here.
     */
    public void Clicksign_ok(View v)
    {
        if (currentMoney<15)
            Toast.makeText(this, getResources().getString(R.string.msg_errornomonet), Toast.LENGTH_LONG).show();
        else
        {
            Intent intent = new Intent(this, UserExchangeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Получаем вид с файла query_shop.xml, который применим для Activity
        setContentView(R.layout.query_shop);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // привязываем FirebaseAuth
        mAuth=FirebaseAuth.getInstance();
        // The return stops the code below from calling getUid on a null user.
        if(mAuth.getCurrentUser()==null) {
            finish();
            return;
        }
        t_money=(TextView)findViewById(R.id.textmoney);
        but_ok=(Button)findViewById(R.id.sign_ok);
        // Revealed only by a successful callback, so Clicksign_ok is not reached before
        // currentMoney is set.
        but_ok.setVisibility(View.INVISIBLE);
        // запрашиваем баланс пользователя
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        // Second parameter: its name comes from R.string.MyKey and its value is built by DeCode
        // from string resources and characters 4 to 13 of default_web_client_id.
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserMoney), params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // On failure the balance text is removed and the OK button stays hidden, so only
                // cancel and add-funds remain usable.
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
