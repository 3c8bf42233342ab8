/*
 * Adds or removes coins for a user through two chained Parse Cloud calls. AddMonetAdmin changes
 * the balance, and only after it succeeds does AddHistoryAdmin write a history record. The screen
 * sets RESULT_OK and closes only after both calls succeed. The intent's type picks the mode: 0 is
 * a plain transfer whose history text names from_name. Any other value takes the
 * payment-confirmation path, which also needs the rubles field. Input is the coin count parsed as
 * an integer, negative values included, and repeat taps are limited by the shared one-second
 * MyCode.button_pressed throttle.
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

public class AddZolotoActivity extends Activity {
    private String nametilt = "";
    private String Uid = "";
    private String from_name = "";
    /**
     * Mode from the intent, defaulting to 0. It decides both the OK branch and whether the rubles
     * field is visible.
     */
    private Integer type = 0;
    private FirebaseAuth mAuth;

    private EditText t_zoloto;
    /**
     * Rubles field; it is shown in onCreate only when type is 1.
     */
    private EditText t_rub;


    public void button_Click(View v) {
        switch (v.getId()) {
            case R.id.com_cancel: finish();
                break;
            case R.id.com_ok:
                // OK does nothing unless the coin field and the target UID are both non-empty.
                if ((!t_zoloto.getText().toString().equals("")) && (!Uid.equals("")))  {
                    if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                        // The timestamp is stored before parsing, so a tap with an unparsable
                        // number still starts the one-second wait.
                        MyCode.button_pressed = System.currentTimeMillis(); //возобновляем отчет времени

                        final Integer kol_monet;
                        try {
                            // parseInt accepts a leading minus, so "-50" becomes -50. Input such
                            // as "12.5" or a value above 2147483647 throws and shows the
                            // msg_moneta toast.
                            kol_monet = Integer.parseInt(t_zoloto.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(AddZolotoActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Type 0 is the plain transfer; every other value, including 1, goes to
                        // the payment branch.
                        if (type == 0) {
                            HashMap<String, Object> params = new HashMap<>();

                            params.put("UID", Uid);
                            // The signed count goes to the server as is, so a negative value asks
                            // to take coins away.
                            params.put("coins", kol_monet);
                            params.put("myUID", mAuth.getCurrentUser().getUid());
                            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                            // The balance change comes first; the history record is requested only
                            // from inside its success callback.
                            ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddMonetAdmin), params, new FunctionCallback<Boolean>() {
                                public void done(Boolean result, ParseException e) {
                                    if (e != null) {
                                        Toast.makeText(AddZolotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(AddZolotoActivity.this, "Золото добавлено!", Toast.LENGTH_LONG).show();

                                        // History wording depends on the sign. For example, -50
                                        // uses the spisal string and 50 uses the from string, each
                                        // followed by a space and from_name.
                                        String first_word = getResources().getString(R.string.spisal);
                                        if (kol_monet>=0) {first_word = getResources().getString(R.string.from);}

                                        // A new map for the second call, separate from the one
                                        // sent to AddMonetAdmin.
                                        HashMap<String, Object> params = new HashMap<>();

                                        params.put("UID", Uid);
                                        params.put("messagePrice", kol_monet);
                                        params.put("mainText", first_word+" "+from_name);
                                        params.put("captionText", getResources().getString(R.string.transfer));
                                        // Both branches write history records with type 2.
                                        params.put("type", 2);
                                        params.put("myUID", mAuth.getCurrentUser().getUid());
                                        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                        // Only success of this history call sets RESULT_OK and
                                        // closes. If it fails, the balance call has already
                                        // succeeded and the screen stays open with an error toast.
                                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddHistoryAdmin), params, new FunctionCallback<Boolean>() {
                                                        public void done(Boolean result, ParseException e) {
                                                            if (e != null) {
                                                                Toast.makeText(AddZolotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                            } else {
                                                                setResult(RESULT_OK);
                                                                finish();
                                                            }
                                                        }
                                        });


                                    }
                                }
                            });

                        } else {
                            // In payment mode, an empty or whitespace-only rubles field makes OK
                            // do nothing, even though the throttle timestamp has already been
                            // updated.
                            if (!t_rub.getText().toString().trim().equals("")) {
                                HashMap<String, Object> params = new HashMap<>();

                                params.put("UID", Uid);
                                params.put("coins", kol_monet);
                                params.put("myUID", mAuth.getCurrentUser().getUid());
                                params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddMonetAdmin), params, new FunctionCallback<Boolean>() {
                                    public void done(Boolean result, ParseException e) {
                                        if (e != null) {
                                            Toast.makeText(AddZolotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        } else {
                                            // The payment path shows its own toast after the
                                            // balance call, then records the purchase in history.
                                            Toast.makeText(AddZolotoActivity.this, "Платеж подтвержден!", Toast.LENGTH_LONG).show();

                                            HashMap<String, Object> params = new HashMap<>();

                                            params.put("UID", Uid);
                                            params.put("messagePrice", kol_monet);
                                            params.put("captionText", "Покупка монет");
                                            // The rubles text is read again when the callback
                                            // runs, so "300" becomes "300 руб" using whatever the
                                            // field holds at that moment.
                                            params.put("mainText", t_rub.getText().toString().trim() + " руб");
                                            params.put("type", 2);
                                            params.put("myUID", mAuth.getCurrentUser().getUid());
                                            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                                            // Same completion rule as the transfer branch: the
                                            // screen closes with RESULT_OK only when the history
                                            // call succeeds.
                                            ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddHistoryAdmin), params, new FunctionCallback<Boolean>() {
                                                            public void done(Boolean result, ParseException e) {
                                                                if (e != null) {
                                                                    Toast.makeText(AddZolotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    setResult(RESULT_OK);
                                                                    finish();
                                                                }
                                                            }
                                            });

                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoloto);
        getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_zoloto = (EditText) findViewById(R.id.e_zoloto);
        t_rub = (EditText) findViewById(R.id.e_rub);


        nametilt = getIntent().getStringExtra("an.osintsev.allcoinrus.name_user");
        Uid = getIntent().getStringExtra("an.osintsev.allcoinrus.uID");
        from_name = getIntent().getStringExtra("an.osintsev.allcoinrus.from_name");
        // A missing extra gives type 0, the plain transfer mode.
        type = getIntent().getIntExtra("an.osintsev.allcoinrus.type", 0);

        // Type 1 shows the rubles field and the confirm-payment title; every other type hides it
        // and uses the add-coins title.
        if (type==1) {
            setTitle("Подтвердить оплату "+nametilt);
            t_rub.setVisibility(View.VISIBLE);}
        else {
            setTitle("Добавить монет "+nametilt);
            t_rub.setVisibility(View.GONE);
        }


        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) { // нет такого юзера
            finish();
        }


    }


}
