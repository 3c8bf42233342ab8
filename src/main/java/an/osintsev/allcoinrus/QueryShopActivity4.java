/*
 * Shows the user's balance and charges entry to UserOnlineActivity, which opens with type 0 once
 * the balance reaches 10. onCreate loads the balance through the GetUserMoney cloud function in
 * the background. The callback sets currentMoney and reveals the OK button, which Clicksign_ok
 * depends on. Adding funds through ChoseByi is allowed only when the device clock is set
 * automatically.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

public class QueryShopActivity4 extends Activity {

    private FirebaseAuth mAuth;

    private TextView t_money;
    private Button but_ok;

    /**
     * Null until the cloud callback succeeds; the OK button is hidden until then.
     */
    Long currentMoney;

    public void ClickAddMoney(View v)
    {
        // MyCode.isTimeAutomatic gates the purchase screen; when it returns false the settingtime
        // message is shown instead.
        if (!MyCode.isTimeAutomatic(this))
            MyCode.alert(getResources().getString(R.string.settingtime), this);
        else {
            Intent intent = new Intent(this, ChoseByi.class);
            startActivity(intent);
        }
    }

    public void Clicksign_cancel(View v)
    {
        this.finish();
    }
    public void Clicksign_ok(View v)
    {
        // A balance of 9 shows the not-enough-funds toast; 10 or more opens UserOnlineActivity and
        // finishes this screen.
        if (currentMoney<10)
            Toast.makeText(this, getResources().getString(R.string.msg_errornomonet), Toast.LENGTH_LONG).show();
        else
        {
            Intent intent = new Intent(this, UserOnlineActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.type", 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Получаем вид с файла query_shop4.xml, который применим для Activity
        setContentView(R.layout.query_shop4);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // привязываем FirebaseAuth
        mAuth=FirebaseAuth.getInstance();
        // Without a user the activity is finishing, yet onCreate continues to bind views; the
        // check below keeps getUid from running on null.
        if(mAuth.getCurrentUser()==null)
            finish();
        t_money=(TextView)findViewById(R.id.textmoney);
        but_ok=(Button)findViewById(R.id.sign_ok);
        but_ok.setVisibility(View.INVISIBLE);
        // запрашиваем баланс пользователя (как QueryShopActivity)
        if(mAuth.getCurrentUser()!=null) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("UID", mAuth.getCurrentUser().getUid());
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserMoney), params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // A failed call hides the balance and keeps OK hidden, leaving cancel and
                    // add-funds.
                    if (e != null) {
                        t_money.setVisibility(View.GONE);
                        but_ok.setVisibility(View.INVISIBLE);
                    } else if (object != null) {
                        // The int from getInt is widened to long to fit the Long field.
                        currentMoney = (long) object.getInt("money");
                        t_money.setText(Long.toString(currentMoney));
                        but_ok.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
