/*
 * Runs the paid-upgrade screen: it picks an account ID, checks it against a Parse table and, if
 * there is no match, shows a web payment page. On startup, onCreate reads the stored ID and login
 * type from the "mysettings" preferences. With no ID yet, GetTypeActivityResultLauncher opens
 * ChoseType and then starts Google, VK or Odnoklassniki login, or falls back to a device-derived
 * ID through SetMobile. Login results arrive in onActivityResult and set the shared fields setid,
 * type and email, which are saved to preferences before UpdateUI runs. UpdateUI calls checkParse,
 * and its async count result leads either to buytrue, which finishes the activity, or to LoadUrl.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;

public class Full3 extends AppCompatActivity {
    /**
     * Holds the chosen ID, login type and email under resource-named keys, plus the boolean
     * "typemozg" that buytrue sets.
     */
    private SharedPreferences mSettings;

    private ImageView img_type;
    private TextView TID, texWarning;

    /**
     * Login source as UpdateUI reads it: -1 none, 0 Google, 1 VK, 2 Odnoklassniki, 10 the
     * device-derived ID from SetMobile.
     */
    private int type = -1;
    /**
     * An empty setid means no login has been chosen yet; http is the base page address that
     * LoadUrl extends with query parameters.
     */
    private String setid = "", http = "";

    /**
     * Stays null until the user picks option 2 in the chooser, so onActivityResult only consults
     * the Odnoklassniki SDK after that choice.
     */
    private Odnoklassniki ok;
    /**
     * Sent as the mail parameter of the payment page; for Google it equals setid, and for VK or
     * Odnoklassniki it comes from the token, the profile or saved preferences.
     */
    private String email = "";
    private WebView picView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_yandex);

        //Тулбар
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        this.setTitle("Pro-версия покупка");

        Intent intent = getIntent();
        // Base address of the payment page, passed in by the launching screen.
        http = intent.getStringExtra("an.osintsev.allcoinrus.http");

        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // Defaults "" and -1 mean nothing has been saved yet, which sends onCreate down the
        // chooser path below.
        setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");
        type = mSettings.getInt(getString(R.string.APP_PREFERENCES_MYTYPE), -1);

        this.img_type = findViewById(R.id.img_type);
        this.TID = findViewById(R.id.textID);

        texWarning = findViewById(R.id.texWarning);
        texWarning.setVisibility(View.GONE);

        picView = findViewById(R.id.webyandex);
        picView.setWebViewClient(new MyWebViewClient());
        picView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = picView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript is on for the payment page, and LOAD_NO_CACHE makes each load fetch a fresh
        // copy rather than a stored one.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // First run with no saved ID: the chooser's result later reaches UpdateUI through the
        // launcher callback, so UpdateUI is not called here.
        if (setid.equals("")) { //Это при запуске приложения
            Intent intent1 = new Intent(this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(intent1);
        } else {
            UpdateUI();
        }
    }

    /**
     * Reports each finished page (code 0, with its URL) and each load error (code 1, with its
     * description) through MyCode.Analytics, and passes non-web links to other apps.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reporting waits until an ID exists; ParseException is swallowed so a failed report
            // does not interrupt the page.
            if (!setid.equals("")) {
                try {
                    MyCode.Analytics("an.osintsev.allcoinrus", setid, 0, url, getApplicationContext());
                } catch (ParseException e) {
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!setid.equals("")) {
                try {
                    MyCode.Analytics("an.osintsev.allcoinrus", setid, 1, error.getDescription().toString(), getApplicationContext());
                } catch (ParseException e) {
                }
            }
        }

        /**
         * Any scheme other than http or https, such as mailto: or tel:, goes to an ACTION_VIEW
         * intent, and returning true keeps the WebView from loading it; web links return false and
         * load in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { //переход по внешним ссылкам
            if (request.getUrl() != null && !request.getUrl().toString().startsWith("http://") && !request.getUrl().toString().startsWith("https://")) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse(request.getUrl().toString()));
                    view.getContext().startActivity(callIntent);
                } catch (Exception e) {
                    //ничего не делать, если нет программы
                }
                // Returns true even when no app could open the link, so the WebView still does not
                // try to load it.
                return true;
            }
            return false;
        }

        /**
         * Older overload taking a plain URL string, with the same rule as the request-based
         * version above.
         */
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse(url));
                    view.getContext().startActivity(callIntent);
                } catch (Exception e) {
                    //ничего не делать, если нет программы
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Called from the Parse count callback when no payment is found, e.g. base H, setid "ab12" and
     * email "" give H?data=ab12&mail=.
     */
    private void LoadUrl() {
        if (!setid.equals("")) {
            try {
                picView.setVisibility(View.VISIBLE);
                String link = http + "?data=" + setid + "&mail=" + email;
                picView.loadUrl(link);
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Full3.this, "Error: " + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }

    /**
     * Fallback identity: the device serial plus ANDROID_ID are hashed with md5, the hex digest
     * goes through MyCode.GetCode8, and the result is saved as the ID with type 10; email is left
     * unchanged.
     */
    private void SetMobile() {
        setid = MyCode.GetCode8(md5(GetID() + GetID4()));
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
        editor.commit(); // Применяем изменения
        type = 10;
        editor = mSettings.edit();
        editor.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
        editor.commit(); // Применяем изменения
    }

    /**
     * Shows the ID and hides and clears the web view until checkParse decides between buytrue and
     * LoadUrl; the switch sets the login icon, the warning and the email.
     */
    private void UpdateUI() { //Настраивает картинку подключения

        TID.setText("Ваш ID: " + setid);
        picView.clearView();
        picView.setVisibility(View.INVISIBLE);
        switch (type) {
            // Unknown type values fall through to the -1 case, so they show the "none" icon and
            // the warning.
            default:
            case -1:
                img_type.setImageResource(R.drawable.type_none);
                texWarning.setVisibility(View.VISIBLE);
                break;
            case 0: //От google
                img_type.setImageResource(R.drawable.type_google);
                // The Google ID is the account name, so it also serves as the email.
                email = setid;
                texWarning.setVisibility(View.GONE);
                break;
            case 1: //От vk
                img_type.setImageResource(R.drawable.type_vk);
                String getmail = mSettings.getString(getString(R.string.APP_PREFERENCES_MYEMAIL), "");
                texWarning.setVisibility(View.GONE);
                // A missing saved email leaves the email field as it was rather than clearing it.
                if (!getmail.equals("")) {
                    email = getmail;
                }
                break;
            case 2: //От odnoklassniki
                img_type.setImageResource(R.drawable.type_ok);
                String getmail2 = mSettings.getString(getString(R.string.APP_PREFERENCES_MYEMAIL), "");
                texWarning.setVisibility(View.GONE);
                if (!getmail2.equals("")) {
                    email = getmail2;
                }
                break;
            case 10: //От телефона
                img_type.setImageResource(R.drawable.type_tel);
                texWarning.setVisibility(View.VISIBLE);
                break;

        }
        // The ID, not the email, is what gets checked, so VK and Odnoklassniki users are matched
        // by their "vk…" or "ok…" IDs.
        checkParse(setid);
    }

    /**
     * Counts rows whose "email" column equals the lower-cased, trimmed ID and whose "app" column
     * is 0; an empty ID skips the query, and then the web view stays hidden.
     */
    private void checkParse(final String mail) { //Проверка ID на наличие в базу

        if (!mail.equals("")) {
            // The table name is produced by DeCode.decode from a resource string, with characters
            // 12 to 15 of default_web_client_id as its second argument.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(DeCode.decode(getString(R.string.name_table),getString(R.string.default_web_client_id).substring(12, 16)));
            String nm_mail = mail.toLowerCase().trim();
            query.whereEqualTo("email", nm_mail);
            query.whereEqualTo("app", 0);
            query.countInBackground(new CountCallback() {
                public void done(int count, ParseException e) {
                    // On a query error neither branch runs, so the page stays hidden and the
                    // activity stays open.
                    if (e == null) {
                        // A row for this ID counts as a finished purchase: buytrue saves the flag
                        // and closes the screen.
                        if (count > 0) { //если пользователь уже заплатил!
                            buytrue();
                        } else {
                            LoadUrl();
                        }
                    }
                }
            });
        }

    }

    /**
     * Request 11001 is the Google account picker started by the launcher; every other code goes to
     * the VK SDK and then, if an Odnoklassniki instance exists, to that SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            if (requestCode == 11001) { // google
                if (resultCode == RESULT_OK && intent != null) {

                    // The picker returns the chosen account name in the "authAccount" extra;
                    // without it the device-derived ID is used.
                    String n = intent.getStringExtra("authAccount");
                    if (n == null) {
                        SetMobile();
                    } else {
                        setid = MyCode.Lower(n);
                        //--- сохраняем --
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
                        editor.commit(); // Применяем изменения
                        type = 0;
                        editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                        editor.commit(); // Применяем изменения
                    }
                } else {
                    // A cancelled picker or a missing intent also falls back to the device-derived
                    // ID; every Google path then ends in UpdateUI.
                    SetMobile();
                }
                UpdateUI();
            } else {  //vk
                VK.onActivityResult(requestCode, resultCode, intent, new VKAuthCallback() {
                    @Override
                    public void onLogin(VKAccessToken token) {

                        if (token.getUserId() != null) {
                            // VK user 12345 becomes the ID "vk12345" with type 1.
                            setid = "vk" + token.getUserId();
                            //--- сохраняем --
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
                            editor.commit(); // Применяем изменения
                            type = 1;
                            editor = mSettings.edit();
                            editor.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                            editor.commit(); // Применяем изменения
                            // UpdateUI reads the saved email before the writes below, so this
                            // token's email reaches the email field through the assignment that
                            // follows rather than through preferences.
                            UpdateUI();
                            if (token.getEmail() != null) {
                                email = token.getEmail();
                            }
                            if (!email.equals("")) {
                                editor = mSettings.edit();
                                editor.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), email);
                                editor.commit(); // Применяем изменения
                            }
                        } else {
                            // A token without a user ID is treated like a failed login.
                            SetMobile();     UpdateUI();
                        }

                    }

                    @Override
                    public void onLoginFailed(VKAuthException error) {
                        // Any VK login failure is shown as a Toast, and the device-derived ID is
                        // used instead.
                        Toast.makeText(Full3.this, "VK Ошибка авторизации: " + error, Toast.LENGTH_LONG).show();

                        SetMobile();                        UpdateUI();
                    }
                });

                //odnoklassniki
                if (ok != null) {
                    // Only OAuth results from the Odnoklassniki SDK are handled here; other
                    // request codes are ignored.
                    if (ok.isActivityRequestOAuth(requestCode)) {
                        ok.onAuthActivityResult(requestCode, resultCode, intent, new OkListener() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                String access_token = "", session_secret_key = "";
                                // If session_secret_key is missing, the catch also resets
                                // access_token, so both values sent to users.getCurrentUser are
                                // empty.
                                try {
                                    access_token = json.getString("access_token");
                                    session_secret_key = json.getString("session_secret_key");
                                } catch (JSONException ignored) {
                                    access_token = "";
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("access_token", access_token);
                                map.put("session_secret_key", session_secret_key);
                                //- показать что все ок --------------------------------------------------------

                                final ProgressDialog WaitingDialog = new ProgressDialog(Full3.this, R.style.MyAlertDialog);
                                // A non-cancellable spinner covers the profile request and is
                                // dismissed in both its success and error callbacks.
                                WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
                                WaitingDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                WaitingDialog.show();

                                // Fetches the current user's profile with the token from the
                                // authorization result.
                                ok.requestAsync("users.getCurrentUser", map, OkRequestMode.getDEFAULT(), new OkListener() {
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        if (WaitingDialog != null && WaitingDialog.isShowing())
                                            WaitingDialog.dismiss();
                                        // A missing "uid" leaves this empty, which leads to the
                                        // device-derived fallback below.
                                        String uid = "";
                                        try {
                                            uid = json.getString("uid");
                                        } catch (JSONException ignored) {
                                        }
                                        // getString throws when "email" is absent, so the catch is
                                        // the usual way this ends up "".
                                        try {
                                            email = json.getString("email");
                                            if (email == null) {
                                                email = "";
                                            }
                                        } catch (JSONException ignored) {
                                            email = "";
                                        }
                                        if (!uid.equals("")) {
                                            // Odnoklassniki uid 777 becomes the ID "ok777" with
                                            // type 2, saved before UpdateUI runs, in the same
                                            // order as the VK path.
                                            setid = "ok" + uid;
                                            //--- сохраняем --
                                            SharedPreferences.Editor editor = mSettings.edit();
                                            editor.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
                                            editor.commit(); // Применяем изменения
                                            type = 2;
                                            editor = mSettings.edit();
                                            editor.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                                            editor.commit(); // Применяем изменения
                                            UpdateUI();
                                            if (!email.equals("")) {
                                                editor = mSettings.edit();
                                                editor.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), email);
                                                editor.commit(); // Применяем изменения
                                            }
                                        } else {
                                            SetMobile();
                                            UpdateUI();
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (WaitingDialog != null && WaitingDialog.isShowing())
                                            WaitingDialog.dismiss();
                                        // A failed profile request and a failed authorization both
                                        // fall back to the device-derived ID after showing the
                                        // error.
                                        Toast.makeText(Full3.this, "Одноклассники ошибка: " + error, Toast.LENGTH_LONG).show();
                                        SetMobile();
                                        UpdateUI();
                                    }
                                });

                            }

                            @Override
                            public void onError(String error) {
                                Toast.makeText(Full3.this, "Одноклассники ошибка авторизации: " + error, Toast.LENGTH_LONG).show();
                                SetMobile();
                                UpdateUI();
                            }
                        });

                    }
                }
            }
        }

        /**
         * Returns the MD5 digest as lower-case hex: 16 bytes give 32 characters, using the
         * platform default charset for the input; it returns null only when MD5 is unavailable.
         */
        private String md5(String s) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(s.getBytes());
                byte[] a = digest.digest();
                int len = a.length;
                StringBuilder sb = new StringBuilder(len << 1);
                for (int i = 0; i < len; i++) {
                    // The mask keeps signed bytes positive before the shift, e.g. byte -1 (0xff)
                    // yields 'f' then 'f', and byte 0x0a yields '0' then 'a'.
                    sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                    sb.append(Character.forDigit(a[i] & 0x0f, 16));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Reads the ro.serialno property through the hidden SystemProperties class by reflection;
         * any failure or an empty value gives the word "emulator".
         */
        public String GetID() {
            String serial = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            } catch (Exception ignored) {
            }
            return TextUtils.isEmpty(serial) ? "emulator" : serial;
        }

        public String GetID4() {
            String ANDROID_ID = "";
            try {
                // Any exception while reading ANDROID_ID leaves the result as "".
                ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            return ANDROID_ID;
        }

        public void button_Click_id(View view) {
            // A 500 ms guard on the shared MyCode.button_pressed timestamp: after a press at 1000
            // ms, a press at 1300 ms is ignored, and one at 1600 ms reopens the chooser.
            if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
                MyCode.button_pressed =System.currentTimeMillis();

                Intent intent = new Intent(this, ChoseType.class);
                GetTypeActivityResultLauncher.launch(intent);
            }
        }

        /**
         * Sets the "typemozg" preference to true, shows a confirmation Toast and closes the
         * screen; it runs from the Parse count callback when a matching row exists.
         */
        public void buytrue(){
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("typemozg", true);
            editor.commit();
            Toast.makeText(this, "Вы перешли на Pro-версию!", Toast.LENGTH_LONG).show();
            finish();
        }


        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            //Тулбар
            MenuInflater inflater = getMenuInflater();
            // Inflates the aboutbuy menu, which provides the report item handled below.
            inflater.inflate(R.menu.aboutbuy, menu);
            return true;
        }

//Нажатие на кнопку настройки

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // The report item opens InfoTeaching, the toolbar home arrow acts like Back, and any
            // other item goes to the superclass.
            switch (item.getItemId()) {
                case R.id.menu_about_report_buy: {
                    Intent intent = new Intent(this, InfoTeaching.class);
                    startActivity(intent);
                    return true;
                }
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }


        //-Выбор типа входа - google, vk или odnoklassniki--------------------------------------------------------------------------------
        private ActivityResultLauncher<Intent> GetTypeActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            // ChoseType returns its choice in this extra; -1 means no choice was
                            // made.
                            int rez = data.getIntExtra("an.osintsev.allcoinrus.position", -1); //-1 - если нет результата от вызванного активити
                            switch (rez) {
                                case 2: // ok
                                {
                                    // The Odnoklassniki app ID, key and auth value are each
                                    // obtained by DeCode.decode, using a key from DeCode.GetKey
                                    // over TrueKey and characters 6 to 11 of
                                    // default_web_client_id; the instance is kept in ok so
                                    // onActivityResult can route its OAuth result.
                                    ok = Odnoklassniki.createInstance(Full3.this, DeCode.decode(getString(R.string.OKappID),DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))), DeCode.decode(getString(R.string.OKappKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))));
                                    ok.requestAuthorization(Full3.this, DeCode.decode(getString(R.string.okauth), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))), OkAuthType.ANY, "VALUABLE_ACCESS", "GET_EMAIL");

                                    break;
                                }
                                case 1: // vk
                                    // Requests the EMAIL scope so the token can carry an email;
                                    // the result arrives in the non-11001 branch of
                                    // onActivityResult.
                                    VK.login(Full3.this, Arrays.asList(VKScope.EMAIL));
                                    break;
                                case 0: // google
                                    try {
                                        // Limits the picker to "com.google" accounts; request code
                                        // 11001 is the value onActivityResult checks for.
                                        Intent intent2 = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                                        startActivityForResult(intent2, 11001);
                                    } catch (Exception e) {
                                        Toast.makeText(Full3.this, "Выбор google аккаунта не возможен!", Toast.LENGTH_LONG).show();
                                        SetMobile();
                                        UpdateUI();
                                    }
                                    break;
                                // No choice, the excluded phone option or any unknown position all
                                // use the device-derived ID.
                                case -1: // не нажато, например, назад - кнопка устройства, свайп
                                case 10: //- от телефона - исключено
                                default: // не происходит
                                    SetMobile();
                                    UpdateUI();
                                    break;
                            }
                        } else {
                            // A chooser closed without RESULT_OK is handled the same way as no
                            // choice.
                            SetMobile();
                            UpdateUI();
                        }

                    }
                });

}
