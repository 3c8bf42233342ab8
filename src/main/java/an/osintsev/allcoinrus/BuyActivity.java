/*
 * Works out who the user is and checks whether that identity owns the pro version, falling back to
 * a typed activation code when no purchase record is found. On start it restores a stored id, or
 * launches ChoseType so the user can pick Google, VK, OK or a device-derived id. Each sign-in path
 * stores the id and a type code in the shared "mysettings" preferences, then calls UpdateUI, which
 * shows the id and starts a Parse count query. A positive count, or a matching activation code,
 * sets the "typemozg" flag and closes the screen.
 */
package an.osintsev.allcoinrus;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.AccountPicker;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;

/**
 * Holds the identity state in fields shared by the launcher callback, the legacy onActivityResult
 * and the button handlers, so every path ends by writing my_id and type before UpdateUI reads
 * them.
 */
public class BuyActivity extends AppCompatActivity {

    /**
     * Instruction text placed in t_buy in onCreate; Linkify then turns the support address in it
     * into a tappable email link.
     */
    private final static String textnew = "\tЕсли у вас нет возможности перейти на pro-версию через Google Play, Вы можете сделать это через код активации.\n" +
            "\tПодробную инструкцию можно получить написав на почту:\n" +
            "\t support@mail.example , в письме указать название программы и в аш ID (который указан на этой странице сверху синим цветом).";

    /**
     * Opened in onCreate before anything else uses it; it holds the id, type, email and the
     * "typemozg" pro flag.
     */
    private SharedPreferences mSettings;
    private Button b_rest, b_report;
    private EditText e_code;
    private TextView TID, t_buy;
    /**
     * my_id is the identity used for the purchase lookup, the support email body and the code
     * derivation; it stays null until onCreate restores it or a sign-in path sets it.
     */
    private String my_id, true_code = "", my_code, setid="";
    /**
     * Sign-in kind: 0 Google, 1 VK, 2 OK, 10 device-derived, -1 unknown; UpdateUI picks the icon
     * from it.
     */
    private int type=-1;
    private ImageView img_type;
    private LinearLayout linerCode, linerBut;
    /**
     * Created only when the OK option is chosen, so onActivityResult checks it for null before
     * passing results to it.
     */
    private Odnoklassniki ok;

    /**
     * Registered as a field initializer, so the registration happens during construction, before
     * the activity is started, as the Activity Result API requires; it receives the choice made in
     * ChoseType.
     */
    private ActivityResultLauncher<Intent> GetTypeActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Any result other than RESULT_OK, such as the user backing out, falls through
                    // to the device-derived id.
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        Intent data = result.getData();
                        // position chosen in ChoseType, key is "<package>.position"
                        int position = data.getIntExtra(BuyActivity.class.getPackage().getName() + ".position", -1);
                        // Positions 0, 1 and 2 select Google, VK and OK; any other value,
                        // including the default -1 when the extra is absent, uses the
                        // device-derived id.
                        switch (position) {
                            case 0://google
                                try {
                                    // Limits the picker to "com.google" accounts and always
                                    // prompts; its answer comes back through the legacy
                                    // onActivityResult under request code 11001, not through this
                                    // launcher.
                                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                                    startActivityForResult(intent, 11001);
                                } catch (Exception e) {
                                    Toast.makeText(BuyActivity.this,  "Выбор google аккаунта не возможен!", Toast.LENGTH_LONG).show();
                                    SetMobile();
                                    UpdateUI();
                                }
                                break;
                            case 1 ://vk
                                // Asks for the email scope; the login result arrives in
                                // onActivityResult and is handled by VK.onActivityResult.
                                VK.login(BuyActivity.this, Arrays.asList(VKScope.EMAIL));
                                break;
                            case 2 ://ok
                                ok = Odnoklassniki.createInstance(BuyActivity.this, DeCode.decode(getString(R.string.OKappID), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))), DeCode.decode(getString(R.string.OKappKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))));
                                // Requests the VALUABLE_ACCESS and GET_EMAIL scopes; the answer is
                                // routed in onActivityResult through ok.isActivityRequestOAuth.
                                ok.requestAuthorization(BuyActivity.this, DeCode.decode(getString(R.string.okauth), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))), OkAuthType.ANY, "VALUABLE_ACCESS", "GET_EMAIL");
                                break;
                            default:
                                SetMobile();
                                UpdateUI();
                                break;
                        }
                    }else {
                        SetMobile();
                        UpdateUI();
                    }
                }
            }
    );

    /**
     * Fallback identity: the MD5 hex of the serial joined with ANDROID_ID, shortened by
     * MyCode.GetCode8 and stored with type 10. For example, if the serial lookup fails and
     * ANDROID_ID is "abc", the hashed input is "emulatorabc". It does not refresh the screen, so
     * every caller follows it with UpdateUI.
     */
    private void SetMobile(){
        my_id = MyCode.GetCode8(md5( GetID() + GetID4() ));
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
        editor.commit();
        type = 10;
        SharedPreferences.Editor editor2 = mSettings.edit();
        editor2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
        editor2.commit();
    }

    /**
     * Every sign-in path ends here, so each new identity immediately triggers a purchase lookup
     * through checkParse; my_id must already be set.
     */
    private void UpdateUI(){
        TID.setText("Ваш ID: " + my_id);
        switch (type){
            case 0 :
                img_type.setImageResource(R.drawable.type_google);
                break;
            case 1 :
                img_type.setImageResource(R.drawable.type_vk);
                break;
            case 2 :
                img_type.setImageResource(R.drawable.type_ok);
                break;
            case 10:
                img_type.setImageResource(R.drawable.type_tel);
                break;
            default:
                img_type.setImageResource(R.drawable.type_none);
                break;
        }
        checkParse(my_id);
    }

    /**
     * Runs a silent background count. The table name comes from DeCode with characters 12 to 15 of
     * default_web_client_id, and rows must match the lowercased, trimmed id in "email" with app 0.
     * An empty id skips the query, so the code panels stay hidden.
     */
    private void checkParse(String id_mozg){
        if (! id_mozg.equals("")) {
            ParseQuery<ParseObject> Query = ParseQuery.getQuery(DeCode.decode(getString(R.string.name_table), getString(R.string.default_web_client_id).substring(12, 16)));
            Query.whereEqualTo("email", id_mozg.toLowerCase().trim());
            Query.whereEqualTo("app", 0);
            Query.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (e == null) {
                        // A found purchase sets the pro flag and closes the activity through
                        // buytrue.
                        if (count > 0)  buytrue();
                        else {
                            // no purchase found: the activation code is the other way in
                            linerCode.setVisibility(View.VISIBLE);
                            linerBut.setVisibility(View.VISIBLE);
                        }
                    } else if (isNetworkOnline((Context) BuyActivity.this)) {
                        linerCode.setVisibility(View.VISIBLE);
                        linerBut.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Implemented in native code; checkcode is its only caller here, passing the first four
     * characters of default_web_client_id joined with the Gray5 string.
     */
    private native String stringCodeFromJNI(String key);

    /**
     * Reports online only when the mobile or Wi-Fi network is in the CONNECTED state; any other
     * transport counts as offline, and any exception returns false.
     */
    private boolean isNetworkOnline(Context c) {
        boolean status = false;
        try{
            ConnectivityManager cm = (ConnectivityManager)c.getSystemService(c.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (ni != null && ni.getState()== NetworkInfo.State.CONNECTED) {
                status= true;
            }else {
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(ni != null && ni.getState()==NetworkInfo.State.CONNECTED){
                    status= true;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            return  false;
        }
        return status;
    }

    /**
     * Rotates left by 25 positions modulo the length: result[i] = original[(i + 25) % n]. For
     * "abc", 25 % 3 is 1, giving "bca". An empty string returns empty because the loop never runs,
     * so there is no modulo by zero.
     */
    private String rotateChars (String original) {
        String result = "";
        for( int i = 0; i < original.length(); i++ ) {
            result += original.charAt((i + 25) %original.length() );
        }
        return result;
    }

    /**
     * Hashes the bytes in the platform default charset and returns 32 lowercase hex characters; it
     * returns null only when MD5 is unavailable.
     */
    private String md5(String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit bytes, so 0x0a becomes "0a" rather than "a" and the hex length
                // stays fixed.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    //отправка письма на электронку
    public void Email_Click (View v) {
        // Builds a plain-text send intent whose body carries my_id, so support can find the user's
        // record; the chooser lets the user choose a mail app.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Покупка кода");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Монеты России и СССР\nid= "+my_id);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sendemail)));;
    }

    /**
     * Reads ro.serialno through reflection on the hidden SystemProperties class; any failure or
     * empty value becomes "emulator", so the result is never null or empty.
     */
    public  String GetID() {

        String serial= null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(serial)) {
            serial = "emulator";
        }

        return serial;
    }

    /**
     * Returns ANDROID_ID, or an empty string if the lookup throws.
     */
    public  String GetID4() {
        String myId = "";
        try {
            myId =  Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        }catch  (Exception e) {
            myId ="";
        }
        return myId;
    }

    /**
     * Runs the same query as checkParse, but on user request: it shows a progress dialog and
     * reports a missing purchase or an error through MyCode.alert. Offline, it shows the
     * nointernet message and sends no query.
     */
    public void Rest_Click (View v) {
        if ( isNetworkOnline( this) ) {
            final ProgressDialog WaitingDialog = ProgressDialog.show(this, "Идет поиск покупки...", "Ищем pro-версию у id=\n" + my_id, true);
            ParseQuery<ParseObject> Query = ParseQuery.getQuery(DeCode.decode(getString(R.string.name_table), getString(R.string.default_web_client_id).substring(12, 16)));
            Query.whereEqualTo("email", my_id.toLowerCase().trim());
            Query.whereEqualTo("app", 0);
            Query.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    // The dialog is dismissed first, so it never stays over the result alert or
                    // the closing activity.
                    if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                    if (e == null) {
                        if (count > 0) {
                            buytrue();
                        } else {
                            MyCode.alert("Покупка у id=\n" + my_id + "\nв приложении Монеты России и СССР не найдена!\nУбедитесь, что покупка кода была совершена с указанного id.\n" + "Если id указан верно, напишите нам на почту\nsupport@mail.example поможем с восстановлением!", BuyActivity.this);
                        }
                    } else {
                        MyCode.alert("Ошибка при поиске покупки:"+e.getMessage().toString(), BuyActivity.this);
                    }
                }
            });
        }else  MyCode.alert(this.getResources().getString(R.string.nointernet), this);
    }

    /**
     * Click handler for the cancel and confirm buttons; cancel closes the screen without checking
     * any code.
     */
    public void button_Click (View v) {
        switch (v.getId()) {
            case R.id.buy_cancel :
                this.finish();
                break;
            case R.id.buy_ok :
                buybuy();
                break;
            default:
                break;
        }
    }
    public void button_Click_id (View v) {
        // Debounce on the static MyCode.button_pressed: with a press stored at 1000 ms, a tap at
        // 1400 ms is ignored because 1500 is not below 1400, while a tap at 1600 ms opens
        // ChoseType again.
        if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
            MyCode.button_pressed =System.currentTimeMillis();
            Intent intent = new Intent(this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(intent);
        }

    }

    /**
     * The code is checked only when both the entry field and the id are non-empty, and the
     * activity finishes either way, so a wrong code shows its toast and the screen then closes.
     */
    public void buybuy() {
        if (! e_code.getText().toString().equals("") && ! my_id.toString().equals("")) checkcode();
        this.finish();
    }

    public void buyfalse(){
        Toast.makeText(this, "Неверный код", Toast.LENGTH_LONG).show();
    }

    /**
     * Commits the pro flag synchronously before the toast and finish, so any screen that later
     * reads "mysettings" sees it.
     */
    public  void buytrue () {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("typemozg", true);
        editor.commit();
        Toast.makeText(this, "Вы перешли на Pro-версию!", Toast.LENGTH_LONG).show();
        this.finish();
    }

    /**
     * The expected code is derived only from my_id and the native string: rotated, hashed with
     * MD5, passed through MyCode.mdTest, hashed again and formatted by MyCode.GetCode. A code
     * therefore matches only the id it was made for. The input is normalized with MyCode.Lower and
     * trimmed before the comparison.
     */
    public void checkcode (){
        my_code = e_code.getText().toString();
        true_code =  MyCode.GetCode(md5( MyCode.mdTest(md5(rotateChars(my_id+stringCodeFromJNI(getString(R.string.default_web_client_id).substring(0, 4)+getResources().getString(R.string.Gray5)) ))   )));
        if ( MyCode.Lower(my_code).trim().equals(true_code) ) buytrue();
        else buyfalse();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11001 is the request code used when the Google account picker is started from the
        // launcher callback.
        if (requestCode == 11001) {
            // A cancelled picker, missing data or a missing account name each fall back to the
            // device-derived id; UpdateUI runs in every branch.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String resultValue = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (resultValue == null) {
                        SetMobile();
                    } else {
                        // The account name goes through MyCode.Lower before it is stored as a type
                        // 0 id, in line with the lowercased value that checkParse queries.
                        my_id = MyCode.Lower(resultValue);
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
                        editor.commit();
                        type = 0;
                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                        editor2.commit();
                    }
                } else {
                    SetMobile();
                }
            } else {
                SetMobile();
            }
            UpdateUI();
        }else {//for VK and OK auth
            // Every result that is not 11001 is handed to the VK SDK first; the OK check below
            // still runs afterwards.
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken token) {
                    String email = "";
                    if (token.getUserId()!=null){
                        // The "vk" prefix, like the "ok" prefix used for OK, keeps social ids
                        // apart from Google names and device-derived ids in the same lookup
                        // column.
                        my_id = "vk"+token.getUserId();
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
                        editor.commit();
                        type = 1;
                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                        editor2.commit();
                        UpdateUI();
                        // The email is stored under MYEMAIL only when VK provides one; the
                        // identity itself stays the vk-prefixed user id.
                        if (token.getEmail()!=null) email = token.getEmail();
                        if (! email.equals("")) {
                            SharedPreferences.Editor editor4 = mSettings.edit();
                            editor4.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), email);
                            editor4.commit();
                        }
                    }else {
                        SetMobile();
                        UpdateUI();
                    }
                }

                @Override
                public void onLoginFailed(VKAuthException e) {
                    Toast.makeText(BuyActivity.this, "VK Ошибка авторизации: "+e, Toast.LENGTH_LONG).show();
                    SetMobile();
                    UpdateUI();
                }
            });
            // isActivityRequestOAuth limits handling to OK's own request codes; ok is null if OK
            // was never chosen in this activity instance.
            if (ok != null && ok.isActivityRequestOAuth(requestCode)) {
                ok.onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        String AccessToken ="";
                        String SessionSecretKey ="";
                        // If either token field is missing, both become empty strings, and the
                        // user request is still sent with them.
                        try{
                            AccessToken = json.getString("access_token");
                            SessionSecretKey = json.getString("session_secret_key");
                        }catch (JSONException e) {
                            AccessToken =  "";
                            SessionSecretKey = "";
                        }
                        HashMap<String,String> param = new HashMap<>();
                        param.put("access_token", AccessToken);
                        param.put("session_secret_key", SessionSecretKey);
                        // Non-cancelable spinner shown while the user profile loads; both
                        // callbacks dismiss it.
                        final ProgressDialog WaitingDialog = new ProgressDialog(BuyActivity.this, R.style.MyAlertDialog);
                        WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        WaitingDialog.setMessage(BuyActivity.this.getResources().getString(R.string.waitbody));
                        WaitingDialog.setCancelable(false);
                        WaitingDialog.show();
                        // users.getCurrentUser supplies the uid that becomes the "ok"-prefixed id
                        // and an optional email.
                        ok.requestAsync("users.getCurrentUser", param, OkRequestMode.getDEFAULT(), new OkListener() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                                String uid = "";
                                String email = "";
                                try {
                                    uid = json.getString("uid");
                                }catch (JSONException ignored){}
                                try {
                                    email =  json.getString("email");
                                    if (email==null) email = "";
                                }catch (JSONException ignored){}
                                // An empty uid, for example when the field is absent, falls back
                                // to the device-derived id.
                                if (!uid.equals("")) {
                                    my_id = "ok"+uid;
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
                                editor.commit();
                                type = 2;
                                SharedPreferences.Editor editor2 = mSettings.edit();
                                editor2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                                editor2.commit();
                                UpdateUI();
                                if (!email.equals("")) {
                                    SharedPreferences.Editor editor4 = mSettings.edit();
                                    editor4.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), email);
                                    editor4.commit();
                                }
                                }else {
                                    SetMobile();
                                    UpdateUI();
                                }
                              }

                            @Override
                            public void onError(String error) {
                                if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                                Toast.makeText(BuyActivity.this, "Одноклассники ошибка: " + error, Toast.LENGTH_LONG).show();
                                SetMobile();
                                UpdateUI();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(BuyActivity.this, "Одноклассники ошибка авторизации: " + error, Toast.LENGTH_LONG).show();
                        SetMobile();
                        UpdateUI();
                    }
                });
            }
        }
    }

    /**
     * Loads the preferences before anything calls SetMobile or UpdateUI, and keeps the code panels
     * hidden until checkParse reveals them. Without a stored id it opens ChoseType; otherwise it
     * restores the id, and the type restored from preferences picks the icon in UpdateUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);
        // Keeps the soft keyboard closed on entry, even though the code field can take focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");
        type = mSettings.getInt(getString(R.string.APP_PREFERENCES_MYTYPE), -1);
        img_type = findViewById(R.id.img_type);
        linerCode = findViewById(R.id.linerCode);
        linerBut = findViewById(R.id.linerBut);
        linerCode.setVisibility(View.GONE);
        linerBut.setVisibility(View.GONE);
        TID = findViewById(R.id.textID);
        e_code = findViewById(R.id.e_KOD);
        t_buy =findViewById(R.id.textBuy);
        t_buy.setText(textnew);
        android.text.util.Linkify.addLinks(t_buy, Linkify.EMAIL_ADDRESSES);
        b_rest =  findViewById(R.id.rest);
        b_report = findViewById(R.id.report);
        b_rest.setVisibility(View.VISIBLE);
        b_report.setVisibility(View.GONE);
        // An empty stored id means no sign-in has completed yet, so the user is asked to choose
        // one.
        if (setid.equals("")){
            Intent intent = new Intent(this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(intent);
        }else {
            my_id = setid;
            UpdateUI();
        }
    }
}
