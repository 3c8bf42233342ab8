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

import com.google.firebase.auth.FirebaseAuth;

/**
 * Shows one draw (contest) by the ID extra and handles registration, which may cost money (price).
 */
public class InfoDrawActivity extends Activity {

    String ID = "";
    String messageUid = "";

    Integer closed = 0;
    Integer maxreg=0;
    Integer price=0;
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
    Long currentMoney=0L;
    int useraction = 0;  //0 обычный пользователь,  1 модератор, 2 администратор
    boolean aproved = false;
    private String username = "", display_name = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * closed 0 means registration is open, 1 means it is closed but can be reopened, and above 1
     * hides both buttons for everyone. Only an administrator (useraction == 2) or the author may
     * toggle it; moderators may not.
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
     * As with UpdateClose, whether this can be tapped depends on b_close being visible.
     */
    public void ClickCloseDraw(View view) {
        if (closed == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Закрыть регистрацию?")
                    .setMessage("Закрыть регистрацию на данный конкурс?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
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
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).create().show();
        }
    }



        /**
         * Offers to obtain coins when there are not enough. ChoseByi opens only if the device uses
         * automatic time; otherwise the user is told to change the time setting.
         */
        private void ClickByi(){
            new AlertDialog.Builder(this,R.style.MyAlertDialog).setTitle("")
                    .setMessage(getResources().getString(R.string.msg_errornomonet))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("Получить",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg0) {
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
            // A free draw (price 0) has nothing to record.
            if(price==0){
                return;
            }
        }

        private void TakeMoney(final int money){
        }


    private void Registr(int mon){
    }

    /**
     * Registr receives the price current at the moment of confirming.
     */
    public void ClickReg(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Регистрация")
                .setMessage("Внимательно прочитайте условие розыгрыша!\nЗарегистрироваться?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Registr(price);
                            }
                        }).create().show();

    }



    /**
     * useraction is passed on so the registered-users screen can apply the same role.
     */
    public void ClickUser(View view) {
        Intent intent = new Intent(InfoDrawActivity.this, RegistredActivity.class);
        intent.putExtra("an.osintsev.allcoinrus.ID", ID);
        intent.putExtra("an.osintsev.allcoinrus.useraction", useraction);
        startActivity(intent);
    }


    private void FillDate(){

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
        b_user = findViewById(R.id.butreg);
        b_close.setVisibility(View.GONE);
        b_reg.setVisibility(View.GONE);
        b_user.setVisibility(View.GONE);
        imagefoto1.setVisibility(View.GONE);
        t_users.setVisibility(View.GONE);
        // typeUser 0 opens the in-app profile of the author. Any other value opens urlUser in an
        // external viewer. An empty messageUid or urlUser makes the tap do nothing.
        t_users.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!messageUid.equals("")) {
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
        Intent i = getIntent();
        ID = i.getStringExtra("an.osintsev.allcoinrus.ID");
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen closes before any user field is read.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        }
        // A non-empty display name saved in settings overrides the Firebase display name.
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        username = mAuth.getCurrentUser().getDisplayName();
        display_name = mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), "");
        if (!display_name.equals("")) {
            username = display_name;
        }
        FillDate();
    }




}
