/*
 * Shows one prize draw loaded by ID from Parse Cloud. Users can register for it, paying its price
 * from their balance, and open the list of registrants. The author and admins can close or reopen
 * registration. onCreate leaves if no one is signed in, picks the name to register under from
 * preferences, then calls FillDate. FillDate fires two independent requests: one stores the user's
 * balance in currentMoney, and the other fills the draw fields and calls UpdateClose. Registr
 * compares currentMoney with price, so until the balance request returns the balance counts as 0,
 * and any paid draw opens the top-up dialog.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;

public class InfoDrawActivity extends Activity {

    String ID = "";
    String messageUid = "";

    /**
     * Registration status: 0 open, 1 closed, and any larger value hides both the close and
     * register buttons.
     */
    Integer closed = 0;
    Integer maxreg=0;
    /**
     * Registration cost; 0 means free, and then the button label shows no number.
     */
    Integer price=0;
    /**
     * Selects what tapping the author name does: 0 opens the in-app profile, any other value opens
     * urlUser in an external viewer.
     */
    Integer typeUser=0;
    TextView t_maintext;
    TextView t_descriptiontext, t_text;
    TextView t_users;
    ImageView imagefoto1;
    Button b_close,b_reg, b_user;
    private String foto1 = "";
    private String urlUser = "", urlShow = "";
    private FirebaseAuth mAuth;
    private SharedPreferences mSettings;
    /**
     * User balance, set by FillDate's first request; stays at its last value (0 at start) if that
     * request fails.
     */
    Long currentMoney=0L;
    int useraction = 0;  //0 обычный пользователь,  1 модератор, 2 администратор
    boolean aproved = false;
    /**
     * Name sent on registration: the Firebase display name, unless the saved display-name
     * preference is non-empty.
     */
    private String username = "", display_name = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Only useraction 2 or the author sees the close or reopen button, so moderators get none
     * here. Example: with closed = 1, the author sees "Открыть регистрацию" and no register
     * button; with closed = 2, both buttons are hidden for everyone.
     */
    private void UpdateClose() {
        if (closed == 0) {
            if(useraction==2 || messageUid.equals(mAuth.getCurrentUser().getUid())){
                b_close.setText("Закрыть регистрацию");
                b_close.setVisibility(View.VISIBLE);
            }
            else{
                b_close.setVisibility(View.GONE);
            }
            b_reg.setVisibility(View.VISIBLE);
        }
        if (closed == 1) {
            if(useraction==2||messageUid.equals(mAuth.getCurrentUser().getUid())){
                b_close.setText("Открыть регистрацию");
                b_close.setVisibility(View.VISIBLE);
            }
            else{
                b_close.setVisibility(View.GONE);
            }
            b_reg.setVisibility(View.GONE);
        }
        if (closed > 1) {
            b_close.setVisibility(View.GONE);
            b_reg.setVisibility(View.GONE);
        }
    }

    public void ClickClose(View view) {
        finish();
    }

    /**
     * No role check here; the button is reachable only when UpdateClose showed it. A status above
     * 1 shows no dialog.
     */
    public void ClickCloseDraw(View view) {
        if (closed == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Закрыть регистрацию?")
                    .setMessage("Закрыть регистрацию на данный конкурс?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SetStatus(1);
                                }
                            }).create().show();
        }
        if (closed == 1 ) {
            new AlertDialog.Builder(this)
                    .setTitle("Открыть")
                    .setMessage("Открыть регистрацию?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SetStatus(0);
                                }
                            }).create().show();
        }
    }

    /**
     * New map per call holding the draw ID, the signed-in uid and one entry whose key and value
     * come from string resources through DeCode; substring(4,14) needs default_web_client_id to be
     * at least 14 characters long.
     */
    private HashMap<String, Object> Params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ID", ID);
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        return params;
    }

    /**
     * Closes (1) or reopens (0) the registration on the server, then reloads the draw.
     */
    private void SetStatus(int status) {
        // Params gives a fresh map, so "status" stays local to this request; on success FillDate
        // reloads both the status and the balance.
        HashMap<String, Object> params = Params();
        params.put("status", status);
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetDrawStatus), params, new FunctionCallback<Boolean>() {
            public void done(Boolean result, ParseException e) {
                if (e == null) FillDate();
            }
        });
    }



        /**
         * Shown when the balance is below the price. "Получить" opens ChoseByi only if
         * MyCode.isTimeAutomatic reports automatic device time; otherwise it shows the settingtime
         * alert.
         */
        private void ClickByi(){
            new AlertDialog.Builder(this,R.style.MyAlertDialog).setTitle("")
                    .setMessage(getResources().getString(R.string.msg_errornomonet))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("Получить",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!MyCode.isTimeAutomatic(InfoDrawActivity.this)) {
                                        MyCode.alert(getResources().getString(R.string.settingtime), InfoDrawActivity.this);
                                    } else {
                                        Intent intent = new Intent(InfoDrawActivity.this, ChoseByi.class);
                                        startActivity(intent);
                                    }
                                }
                            }).create().show();
        }
        private void History(){
            if(price==0){
                return;
            }
        }

        private void TakeMoney(final int money){
        }


    /**
     * mon is the draw price. For example, a balance of 5 with a price of 10 opens the top-up
     * dialog and sends nothing, while a balance equal to the price proceeds. The server replies
     * with the registration object, whose "number" is shown, and FillDate then refreshes the draw
     * and the balance.
     */
    private void Registr(int mon){
        if (currentMoney < mon) {
            ClickByi();
            return;
        }
        HashMap<String, Object> params = Params();
        params.put("username", username);
        params.put("email", mAuth.getCurrentUser().getEmail());
        // Attaches the user's picture as returned by MyCode.GetDisplayImg for the signed-in user.
        params.put("foto", MyCode.GetDisplayImg(mAuth.getCurrentUser()));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.RegDraw), params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject reg, ParseException e) {
                if (e != null) {
                    Toast.makeText(InfoDrawActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InfoDrawActivity.this, "Вы зарегистрированы, ваш номер " + reg.getInt("number"), Toast.LENGTH_LONG).show();
                    FillDate();
                }
            }
        });
    }

    /**
     * Confirms first, then registers at the price loaded by the latest FillDate.
     */
    public void ClickReg(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Регистрация")
                .setMessage("Внимательно прочитайте условие розыгрыша!\nЗарегистрироваться?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Registr(price);
                            }
                        }).create().show();

    }



    /**
     * Opens the registrant list for this draw and passes the role, which FillDate may have raised
     * to 2.
     */
    public void ClickUser(View view) {
        Intent intent = new Intent(InfoDrawActivity.this, RegistredActivity.class);
        intent.putExtra("an.osintsev.allcoinrus.ID", ID);
        intent.putExtra("an.osintsev.allcoinrus.useraction", useraction);
        startActivity(intent);
    }


    /**
     * Two unordered requests share the map shape from Params; only the second one updates the
     * views.
     */
    private void FillDate(){
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserMoney), Params(), new FunctionCallback<ParseObject>() {
            public void done(ParseObject user, ParseException e) {
                // On failure the previous balance is kept.
                if (e == null) currentMoney = user.getLong("money");
            }
        });
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetDrawInfo), Params(), new FunctionCallback<ParseObject>() {
            public void done(ParseObject o, ParseException e) {
                if (e != null) {
                    t_maintext.setText(e.getMessage());
                    return;
                }
                messageUid = o.getString("messageUid");
                typeUser = o.getInt("typeUser");
                urlUser = o.getString("urlUser");
                urlShow = o.getString("urlShow");
                closed = o.getInt("status");
                price = o.getInt("price");
                maxreg = o.getInt("maxreg");
                aproved = o.getBoolean("aproved");
                foto1 = o.getString("foto1");
                t_maintext.setText(o.getString("mainText"));
                // The description view here shows the draw's end-date text rather than a
                // description field.
                t_descriptiontext.setText(o.getString("endDateText"));
                t_text.setText(o.getString("messageText"));
                t_users.setText(o.getString("messageUser"));
                t_users.setVisibility(View.VISIBLE);
                // The photo is shown and loaded only when a URL is present.
                if (!foto1.equals("")) {
                    imagefoto1.setVisibility(View.VISIBLE);
                    Picasso.get().load(foto1).fit().centerInside().into(imagefoto1);
                }
                // For example, price 50 gives "Зарегистрироваться (50)", and price 0 gives the
                // bare label.
                b_reg.setText(price > 0 ? "Зарегистрироваться (" + price + ")" : "Зарегистрироваться");
                b_user.setVisibility(View.VISIBLE);
                // The author runs the draw as an administrator does.
                if (messageUid.equals(mAuth.getCurrentUser().getUid()) || Arrays.asList(getResources().getStringArray(R.array.adminlist)).contains(mAuth.getCurrentUser().getEmail())) useraction = 2;
                // Runs after the role update above, so the author immediately gets the admin-level
                // close button.
                UpdateClose();
            }
        });
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_draw);
        t_maintext = findViewById(R.id.tMainText);
        t_descriptiontext = findViewById(R.id.tdescriptionText);
        t_text = findViewById(R.id.tText);
        t_users = findViewById(R.id.fio);
        imagefoto1 = findViewById(R.id.foto1);
        b_close = findViewById(R.id.butclose);
        b_reg = findViewById(R.id.butreg);
        b_user = findViewById(R.id.butuser);
        b_close.setVisibility(View.GONE);
        b_reg.setVisibility(View.GONE);
        b_user.setVisibility(View.GONE);
        imagefoto1.setVisibility(View.GONE);
        t_users.setVisibility(View.GONE);
        t_users.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!messageUid.equals("")) {
                    // messageUid must be loaded first; then typeUser picks between the in-app
                    // profile and the external link, and an empty urlUser makes the tap do
                    // nothing.
                    if(typeUser==0) {
                        Intent intent = new Intent(InfoDrawActivity.this, UserProfile.class);
                        intent.putExtra("an.osintsev.allcoinrus.username", t_users.getText());
                        intent.putExtra("an.osintsev.allcoinrus.Uid", messageUid);
                        startActivity(intent);
                    }
                    else{
                        if(!urlUser.equals("")){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(urlUser));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        ID = getIntent().getStringExtra("an.osintsev.allcoinrus.ID");
        mAuth = FirebaseAuth.getInstance();
        // Params and the later calls dereference getCurrentUser() without checking, so the screen
        // closes when no one is signed in.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        }
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        username = mAuth.getCurrentUser().getDisplayName();
        display_name = mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
        // An empty preference keeps the Firebase display name.
        if (!display_name.equals("")) {
            username = display_name;
        }
        FillDate();
    }




}
