/*
 * Shows the user's balance and the price of a paid exchange search, then opens the swap or want
 * screen for one coin when the balance covers the price. The caller passes size, type and id_monet
 * as extras. onCreate reads them, loads the balance through the GetUserMoney cloud function, and
 * sets the price from size. The cloud callback fills currentMoney and shows the OK button.
 * Clicksign_ok compares currentMoney with prize and forwards id_monet and size to the chosen
 * screen.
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

public class QueryShopActivity3  extends Activity {

    private FirebaseAuth mAuth;

    private TextView t_money;
    private TextView t_price;
    private Button but_ok;

    /**
     * Selects the target screen: 0 opens the swap screen and 1 the want screen; the default -1
     * matches neither.
     */
    private int type = -1;
    private int size = 0;
    private int prize = 0;
    private int id_monet = -1;

    /**
     * Set by the cloud callback; the OK button stays hidden until then, so Clicksign_ok does not
     * read it as null.
     */
    Long currentMoney;

    /**
     * Funds can be added only when the device uses automatic time; otherwise an alert with the
     * settingtime text is shown.
     */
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
        // Unboxes currentMoney and compares it with the price chosen in onCreate.
        if (currentMoney<prize)
            Toast.makeText(this, getResources().getString(R.string.msg_errornomonet), Toast.LENGTH_LONG).show();
        else
        {
            // A type other than 0 or 1 starts no screen, but this one still finishes below.
            if (type == 0) {
                Intent intent = new Intent(this, BestSwapExchangeActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
                intent.putExtra("an.osintsev.allcoinrus.size", size);
                startActivity(intent);
            }
            if (type ==1) {
                Intent intent = new Intent(this, BestWantExchangeActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
                intent.putExtra("an.osintsev.allcoinrus.size", size);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Получаем вид с файла query_shop3.xml, который применим для Activity
        setContentView(R.layout.query_shop3);
        size=getIntent().getIntExtra("an.osintsev.allcoinrus.size",0);
        type=getIntent().getIntExtra("an.osintsev.allcoinrus.type",-1);
        id_monet=getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet", -1);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // привязываем FirebaseAuth
        mAuth=FirebaseAuth.getInstance();
        // No return follows, so onCreate goes on to bind views; the null check below skips the
        // cloud call in that case.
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
                        // getInt yields an int, widened to long for the Long field.
                        currentMoney = (long) object.getInt("money");
                        t_money.setText(Long.toString(currentMoney));
                        but_ok.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Price from size: 50 gives 3, 150 gives 10, and 20 or less leaves prize at 0, so even a
        // balance of 0 passes the check in Clicksign_ok.
        if (this.size>20 && this.size<=100) {
            this.t_price.setText("3");
            this.prize=3;
        }
        if (this.size>100) {
            this.t_price.setText("10");
            this.prize=10;
        }

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
