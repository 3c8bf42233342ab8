/*
 * Shows the user's balance and a price that depends on a size passed by the caller. Once the
 * balance covers the price, it opens ExchangeActivity for another user. onCreate reads size and
 * the other user's name, uID and photo from the extras, asks the GetUserMoney cloud function for
 * the balance, and picks the price tier. The cloud callback fills currentMoney and shows the OK
 * button. Clicksign_ok compares the balance with prize and passes the other user's details on.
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

public class QueryShopActivity6  extends Activity {

    private FirebaseAuth mAuth;

    private TextView t_money;
    private TextView t_price;
    private Button but_ok;

    /**
     * Read with getLongExtra, so the caller must put a long; an int stored under this key is not
     * returned as a long, and the default 0 applies.
     */
    private long size = 0;
    private int prize = 0;

    /**
     * Details of the other user, read from the extras and forwarded unchanged to ExchangeActivity.
     */
    private String username = "";
    private String useruID = "";
    private String foto = "";

    Long currentMoney;

    public void ClickAddMoney(View v)
    {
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
        // prize is 0 when size is 100 or less, so a balance of 0 is enough in that case.
        if (currentMoney<prize)
            Toast.makeText(this, getResources().getString(R.string.msg_errornomonet), Toast.LENGTH_LONG).show();
        else
        {
            Intent intent = new Intent(this, ExchangeActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.fotouser", foto);
            intent.putExtra("an.osintsev.allcoinrus.nameuser", username);
            intent.putExtra("an.osintsev.allcoinrus.useruID", useruID);
            // The size key carries the price here, not the size read in onCreate.
            intent.putExtra("an.osintsev.allcoinrus.size", prize);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Получаем вид с файла query_shop6.xml, который применим для Activity
        setContentView(R.layout.query_shop6);
        size=getIntent().getLongExtra("an.osintsev.allcoinrus.size", 0);
        username = this.getIntent().getStringExtra("an.osintsev.allcoinrus.nameuser");
        useruID = getIntent().getStringExtra("an.osintsev.allcoinrus.useruID");
        foto = getIntent().getStringExtra("an.osintsev.allcoinrus.fotouser");
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // привязываем FirebaseAuth
        mAuth=FirebaseAuth.getInstance();
        // No return follows, so onCreate keeps running; the null check below skips the cloud call.
        if(mAuth.getCurrentUser()==null)
            finish();
        t_money=(TextView)findViewById(R.id.textmoney);
        t_price=(TextView)findViewById(R.id.price_text);
        but_ok=(Button)findViewById(R.id.sign_ok);
        but_ok.setVisibility(View.INVISIBLE);
        // запрашиваем баланс пользователя (как QueryShopActivity)
        if(mAuth.getCurrentUser()!=null) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("UID", mAuth.getCurrentUser().getUid());
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserMoney), params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e != null) {
                        t_money.setVisibility(View.GONE);
                        but_ok.setVisibility(View.INVISIBLE);
                    } else if (object != null) {
                        // getInt's int is widened to long for the Long field.
                        currentMoney = (long) object.getInt("money");
                        t_money.setText(Long.toString(currentMoney));
                        but_ok.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Tiers: size 300 gives 1, 800 gives 2 and 5000 gives 3; the bounds 500 and 1000 fall in
        // the lower tier, and 100 or less keeps prize at 0.
        if (this.size>100 && this.size<=500) {
            this.t_price.setText("1");
            this.prize=1;
        }
        if (this.size>500 && this.size<=1000) {
            this.t_price.setText("2");
            this.prize=2;
        }
        if (this.size>1000) {
            this.t_price.setText("3");
            this.prize=3;
        }

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
