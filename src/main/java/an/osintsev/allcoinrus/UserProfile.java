/*
 * Shows a member's profile screen, either another user's or the viewer's own. onCreate reads the
 * name, photo URL and Uid from the launching intent, hides every view that depends on the server,
 * and works out the viewer's role from the signed-in email. It then calls GetUserInfo, which asks
 * a Parse cloud function for the profile and redraws the screen from the reply map. The fields
 * filled from that reply are the state the click handlers read later, so they keep their defaults
 * until the first reply arrives. Editors started for a result return through onActivityResult,
 * which calls GetUserInfo again so their changes appear here.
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
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserProfile extends AppCompatActivity {
    /**
     * Durations in milliseconds used by TimeFormat: hour1 is one hour, minute1 one minute and
     * t_hour 24 hours. t_online is 15 minutes, the age up to which a report time reads as online.
     */
    public static final long hour1 = 3600000L;
    public static final long minute1 = 60000L;
    public static final long t_hour = 86400000L;
    public static final long t_minute = 3600000L;
    public static final long t_online = 900000L;
    private Button butHave,butWant,butChange,butByi;
    TextView t_raiting,t_name,t_cityuser,t_cardnumber,t_fiocard,t_usercomment,t_time,t_report,t_strike,t_DeviceID,t_UnID
    ,text_podpiska;
    /**
     * username, foto and Uid come from the intent. The other profile fields are filled by
     * GetUserInfo and then read by the click handlers, so they stay empty or false until the first
     * reply.
     */
    private String username="";
    private String Uid="";
    private String foto="";
    /**
     * Firebase uid of the signed-in viewer. It is compared with Uid to tell whether the profile
     * shown is the viewer's own.
     */
    private String user="";
    private String uservk="";
    private String userok="";
    private String userfb="";
    private String userinsta="";
    private String cityuser="";
    private String userdisplayname="";
    private String userdeviceid="";
    private String usercomment="", usermail="";
    private boolean userexchange=false, usersend_email=false;
    /**
     * End times, in epoch milliseconds, of the seller and advanced subscriptions, or 0 when the
     * reply has none. GetUserInfo compares them with the current time to choose icons and the buy
     * button state, and ClickProdavec and ClickAdvanced format them as dates.
     */
    Long currentProdavecTime=0l;
    Long currentAdvancedTime=0l;
    /**
     * Passed to BuyUserActivity as its type. It stays 0 unless an admin views a profile whose
     * seller time has already passed, in which case GetUserInfo sets it to 1.
     */
    private int type_seller=0;

    ImageView imageyellow,imagered,imagestopchat,imagefoto,imagemessage,izvezda;
    ImageView icard,imagefullver;
    ImageView imagevk,imageok,imagefb,imageinsta,imagestatus,imageprodavec,imageadvanced,imagewant_ex;
    /**
     * strike is the viewed user's warning count from the reply. mystrike is the viewer's own
     * count, read from preferences; at 2 or more it blocks opening a chat or the rating screen.
     */
    private Integer strike=0,mystrike=0;
    private boolean can_extanded=false;
    /**
     * Status code from the reply, read by ClickStatus. A missing status is stored as 1, which
     * ClickStatus ignores.
     */
    private Integer status=0;
    private FirebaseAuth mAuth;
    /**
     * True when Uid equals the uIDbot resource. In that case no profile request is made and
     * ClickReport does nothing.
     */
    boolean bot;
    /**
     * Viewer role: 2 for an email in the adminlist array, 1 for one in moderist, otherwise 0. It
     * is sent to the server as admin. A value above 1 enables the long-press editors; a value
     * above 0 enables the photo action menu.
     */
    int useraction;
    /**
     * Set by GetUserInfo when bits 1, 3 and 8 of the fullversion value are all set. It chooses
     * both the gold medal icon and the message ClickFullver shows.
     */
    boolean mega_mozg;
    /**
     * Single-bit masks: mask[i] equals 1 shifted left by i, for i from 0 to 8. They are used to
     * test bits of the fullversion value.
     */
    private int[] mask = { 0x00000001, 0x00000002,
            0x00000004, 0x00000008, 0x00000010, 0x00000020,
            0x00000040, 0x00000080, 0x00000100 };
    private SharedPreferences mSettings;
    /**
     * Set when the reply's black value is non-zero. No code path clears it, so once true it keeps
     * the message icon hidden on every later refresh in this activity.
     */
    private boolean blacklist=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // Viewer's own warning count, stored in the mysettings preferences under the
        // APP_PREFERENCES_STRIKE key, with 0 when absent. It is read only here, so a change made
        // elsewhere takes effect after the screen is reopened.
        mystrike =mSettings.getInt(getString(R.string.APP_PREFERENCES_STRIKE), 0);
        butHave=(Button)findViewById(R.id.buthave);
        butWant=(Button)findViewById(R.id.butwant);
        butChange=(Button)findViewById(R.id.butchange);
        butByi=(Button)findViewById(R.id.butsellers);
        imagevk=(ImageView)findViewById(R.id.iconvk);
        imageok=(ImageView)findViewById(R.id.iconok);
        imagefb=(ImageView)findViewById(R.id.iconfb);
        imageinsta=(ImageView)findViewById(R.id.iconinsta);
        imagefoto=(ImageView)findViewById(R.id.iconrevers);
        izvezda=(ImageView)findViewById(R.id.zvez);
        icard=(ImageView)findViewById(R.id.icard);
        
        t_name=(TextView)findViewById(R.id.message_name_profile);
        t_cityuser=(TextView)findViewById(R.id.cityuser);
        t_cardnumber=(TextView)findViewById(R.id.cardnumber);
        t_fiocard=(TextView)findViewById(R.id.fiocard);
        t_usercomment=(TextView)findViewById(R.id.usercomment);
        t_strike=(TextView)findViewById(R.id.strike);
        t_time=(TextView)findViewById(R.id.message_time);
        t_report=(TextView)findViewById(R.id.report);
        t_raiting=findViewById(R.id.report2);
        t_DeviceID=findViewById(R.id.DeviceID);
        t_UnID=findViewById(R.id.UnID);
        text_podpiska=findViewById(R.id.text_podpiska);

        // Extras from the launching screen. username and foto fall back to empty strings, but Uid
        // has no fallback, so callers must pass it for the equals checks further down.
        username=getIntent().getStringExtra("an.osintsev.allcoinrus.username");
        foto=getIntent().getStringExtra("an.osintsev.allcoinrus.foto");
        Uid=getIntent().getStringExtra("an.osintsev.allcoinrus.Uid");
        if (foto==null) foto="";
        if (username==null) username="";
        
        // An empty photo URL shows the default picture. Otherwise Picasso loads the URL, fitted to
        // the view, and shows deffoto if the load fails.
        if (!foto.equals("")){
            Picasso.get().load(foto).error(R.drawable.deffoto)
                    .fit().transform(new CircularTransformation(0)).into(imagefoto);
        }else{
            imagefoto.setImageResource(R.drawable.deffoto);
        }
        t_name.setText(username);
        imagestatus=(ImageView)findViewById(R.id.status);
        imageyellow=(ImageView)findViewById(R.id.yellowcard);
        imagered=(ImageView)findViewById(R.id.redcard);
        imagestopchat=(ImageView)findViewById(R.id.stopchat);
        imagemessage=(ImageView)findViewById(R.id.iconemail);
        imagefullver=(ImageView)findViewById(R.id.fullver);
        imageprodavec=(ImageView)findViewById(R.id.prodavec);
        imageadvanced=(ImageView)findViewById(R.id.advanced);
        imagewant_ex=findViewById(R.id.want_ex);
        // Everything that depends on the server reply starts hidden; GetUserInfo shows each part
        // only when the reply has data for it. INVISIBLE views keep their space in the layout,
        // GONE views give it up.
        imagestatus.setVisibility(View.GONE);
        imagestopchat.setVisibility(View.GONE);
        imagefullver.setVisibility(View.GONE);
        t_cityuser.setVisibility(View.INVISIBLE);
        t_cardnumber.setVisibility(View.GONE);
        t_fiocard.setVisibility(View.GONE);
        t_usercomment.setVisibility(View.GONE);
        t_time.setVisibility(View.GONE);
        t_report.setVisibility(View.INVISIBLE);
        t_raiting.setVisibility(View.INVISIBLE);
        izvezda.setVisibility(View.INVISIBLE);
        icard.setVisibility(View.GONE);
        imagevk.setVisibility(View.GONE);
        imageok.setVisibility(View.GONE);
        imagefb.setVisibility(View.GONE);
        imageinsta.setVisibility(View.GONE);
        imagewant_ex.setVisibility(View.GONE);
        t_strike.setVisibility(View.GONE);
        imageyellow.setVisibility(View.GONE);
        imagered.setVisibility(View.GONE);
        t_UnID.setVisibility(View.GONE);
        t_DeviceID.setVisibility(View.GONE);
        imagemessage.setVisibility(View.INVISIBLE);
        butChange.setVisibility(View.GONE);
        
        // Only a signed-in viewer gets past this check. All later code, GetUserInfo included,
        // calls getCurrentUser() on the assumption that it is non-null.
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser()!=null){
            // Long presses on the four social icons and on the city open an editor. Each called
            // method checks useraction itself, so for non-admins the press does nothing.
            imagevk.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClickLongVK();
                    return useraction>1; // the admin's editor opened: the click does not also fire
                }
            });
            imageok.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClickLongOdnak();
                    return useraction>1;
                }
            });
            imagefb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClickLongFb();
                    return useraction>1;
                }
            });
            imageinsta.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClickLongInsta();
                    return useraction>1;
                }
            });

            t_cityuser.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClickLongCity();
                    return useraction>1;
                }
            });
            // The email is matched against the adminlist and moderist string arrays. Because the
            // moderator check sits in the else branch, an email found in both lists gets the admin
            // role. An email in neither leaves useraction at 0.
            user=mAuth.getCurrentUser().getUid();
            List<String> admin= new ArrayList<String>();
            for (int i=0;i<getResources().getStringArray(R.array.adminlist).length;i++){
                admin.add(getResources().getStringArray(R.array.adminlist)[i]);
            }
            List<String> moder= new ArrayList<String>();
            for (int i=0;i<getResources().getStringArray(R.array.moderist).length;i++){
                moder.add(getResources().getStringArray(R.array.moderist)[i]);
            }
            if (admin.indexOf(mAuth.getCurrentUser().getEmail())!=-1){
                useraction=2;
            }else{
                if(moder.indexOf(mAuth.getCurrentUser().getEmail())!=-1){
                    useraction=1;
                }
            }
            // Only admins and moderators get the photo long-press menu. Admins see the chat_action
            // items and moderators the moder_action items. Items 0 and 1 run for both roles; items
            // 2 to 5 run only when useraction is 2.
            if(useraction>0){
                imagefoto.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfile.this);
                        builder.setTitle(getResources().getString(R.string.action));
                        builder.setItems(useraction==2?
                                getResources().getStringArray(R.array.chat_action):getResources().getStringArray(R.array.moder_action),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String message="";
                                        // Item 0 adds a warning through the cloud function named
                                        // by R.string.AddStrike. The message text differs between
                                        // the admin and moderator roles.
                                        if(which==0){
                                            message=useraction==2?getResources().getString(R.string.msg_addstrike):
                                                    getResources().getString(R.string.msg_addmoderstrike);
                                            // ignore repeated presses within one second
                                            if(MyCode.button_pressed+ 1000L<System.currentTimeMillis()){
                                                // The timestamp is a static field of MyCode, so the
                                                // add and remove actions below share the same
                                                // one-second window.
                                                MyCode.button_pressed=System.currentTimeMillis();
                                                // The request carries the viewed Uid, the acting
                                                // user's uid and the message text. It also carries
                                                // an extra value built by DeCode from string
                                                // resources, stored under the key named by
                                                // R.string.MyKey; GetUserInfo sends the same extra
                                                // value.
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("UID",Uid);
                                                params.put("myUID",mAuth.getCurrentUser().getUid());
                                                params.put("messageText",message);
                                                params.put(getResources().getString(R.string.MyKey),
                                                        DeCode.decode(getString(R.string.GarryKey),
                                                                DeCode.GetKey(getString(R.string.TrueKey),
                                                                        getString(R.string.default_web_client_id).substring(4,14))));
                                                // The call runs in the background and its outcome
                                                // arrives in done. That callback is the only place
                                                // feedback is shown.
                                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddStrike), params, new FunctionCallback<Boolean>() {
                                                    @Override
                                                    public void done(Boolean ok, ParseException e) {
                                                        // An error shows its message in a dialog. Otherwise
                                                        // true gives a confirmation toast, false a toast
                                                        // saying the warning limit is reached, and a null
                                                        // result shows nothing.
                                                        if (e != null) {
                                                            MyCode.alert(e.getMessage(),UserProfile.this);
                                                        }else if(ok!=null){
                                                            if(ok){
                                                                Toast.makeText(UserProfile.this,"Предупреждение добавлено!",Toast.LENGTH_LONG).show();
                                                            }else{
                                                                Toast.makeText(UserProfile.this,"Достигнуто максимальное число предупреждений!",Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // Item 1 mirrors item 0 but calls the DelStrike function.
                                        // A false result here means the user has no warning left
                                        // to remove.
                                        if(which==1){
                                            message=useraction==2?getResources().getString(R.string.msg_minusstrike):
                                                    getResources().getString(R.string.msg_minusmoderstrike);
                                            if(MyCode.button_pressed+ 1000L<System.currentTimeMillis()){
                                                MyCode.button_pressed=System.currentTimeMillis();
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("UID",Uid);
                                                params.put("myUID",mAuth.getCurrentUser().getUid());
                                                params.put("messageText",message);
                                                params.put(getResources().getString(R.string.MyKey),
                                                        DeCode.decode(getString(R.string.GarryKey),
                                                                DeCode.GetKey(getString(R.string.TrueKey),
                                                                        getString(R.string.default_web_client_id).substring(4,14))));
                                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelStrike), params, new FunctionCallback<Boolean>() {
                                                    @Override
                                                    public void done(Boolean ok, ParseException e) {
                                                        if (e != null) {
                                                            MyCode.alert(e.getMessage(),UserProfile.this);
                                                        }else if(ok!=null){
                                                            if(ok){
                                                                Toast.makeText(UserProfile.this,"Предупреждение снято!",Toast.LENGTH_LONG).show();
                                                            }else{
                                                                Toast.makeText(UserProfile.this,"Уже нечего снимать!",Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // Admin-only items. 2 opens AddStatusActivity; 3 opens
                                        // AddZolotoActivity with type 0; 4 opens
                                        // HistoryShopActivity for this Uid with user set to 1; 5
                                        // asks for confirmation, then opens AddZolotoActivity with
                                        // type 1.
                                        if(useraction==2){
                                            if(which==2){
                                                Intent intent = new Intent(UserProfile.this, AddStatusActivity.class);
                                                intent.putExtra("an.osintsev.allcoinrus.name_user",username);
                                                intent.putExtra("an.osintsev.allcoinrus.uID", Uid);
                                                startActivity(intent);
                                            }
                                            if (which==3){
                                                Intent intent = new Intent(UserProfile.this, AddZolotoActivity.class);
                                                intent.putExtra("an.osintsev.allcoinrus.name_user",username);
                                                intent.putExtra("an.osintsev.allcoinrus.uID", Uid);
                                                intent.putExtra("an.osintsev.allcoinrus.type",0);
                                                // from_name is the acting admin's display name
                                                // followed by the email in parentheses: a display
                                                // name N and an email E give N(E).
                                                intent.putExtra("an.osintsev.allcoinrus.from_name",mAuth.getCurrentUser().getDisplayName()+"("+
                                                        mAuth.getCurrentUser().getEmail()+")");
                                                startActivity(intent);
                                            }
                                            if(which==4){
                                                Intent intent = new Intent(UserProfile.this, HistoryShopActivity.class);
                                                intent.putExtra("an.osintsev.allcoinrus.Uid", Uid);
                                                intent.putExtra("an.osintsev.allcoinrus.user",1);
                                                startActivity(intent);
                                            }
                                            if(which==5){
                                                // The No button only dismisses the dialog; only Yes
                                                // starts the screen.
                                                new AlertDialog.Builder(UserProfile.this)
                                                        .setTitle(username)
                                                        .setMessage("Засчитать оплату?")
                                                        .setNegativeButton(android.R.string.no, null)
                                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                            // This which parameter shadows the outer one. It
                                                            // holds the pressed dialog button and is not read.
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intent = new Intent(UserProfile.this, AddZolotoActivity.class);
                                                                intent.putExtra("an.osintsev.allcoinrus.name_user",username);
                                                                intent.putExtra("an.osintsev.allcoinrus.uID", Uid);
                                                                intent.putExtra("an.osintsev.allcoinrus.type",1);
                                                                intent.putExtra("an.osintsev.allcoinrus.from_name",mAuth.getCurrentUser().getDisplayName()+"("+
                                                                        mAuth.getCurrentUser().getEmail()+")");
                                                                startActivity(intent);
                                                            }
                                                        }).create().show();
                                            }
                                        }
                                    }
                                });
                        builder.create().show();

                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }else{
            // With no signed-in user the screen closes and onCreate returns. No listeners are set
            // and no request is sent.
            finish();
            return;
        }

        // On the viewer's own profile the edit button is shown and the exchange button hidden; on
        // anyone else's profile the exchange button is shown.
        if(user.equals(Uid)){
            butChange.setVisibility(View.GONE);
            findViewById(R.id.butedit).setVisibility(View.VISIBLE);
        }else{
            butChange.setVisibility(View.VISIBLE);
        }
        // The bot's profile loses the exchange, have and want buttons. The server is never queried
        // for it, so the rest of the screen stays in its hidden start state.
        if(Uid.equals(getResources().getString(R.string.uIDbot))){
            bot=true;
            butChange.setVisibility(View.GONE);
            butHave.setVisibility(View.GONE);
            butWant.setVisibility(View.GONE);
        }

        if(!bot) {
            GetUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==11014&&resultCode==RESULT_OK){
            GetUserInfo();
        }
        if(requestCode==11016&&resultCode==RESULT_OK){
            GetUserInfo();
        }
        if(requestCode==11015&&resultCode==RESULT_OK){
            GetUserInfo();
        }
        if(requestCode==11022&&resultCode==RESULT_OK){
            GetUserInfo();
        }
        if(requestCode==11014&&resultCode==RESULT_OK){
            GetUserInfo();
        }
        if(requestCode==11030&&resultCode==RESULT_OK){
            // The profile editor may return a new display name. It updates the title and username
            // at once, before the refreshed reply arrives.
            String name=data.getStringExtra("an.osintsev.allcoinrus.displayname");
            if(name!=null) t_name.setText(username=name);
            GetUserInfo();
        }
    }

    /**
     * Opens ChangeUser prefilled with the values last received from the server. If called before
     * the first reply, it passes the empty and false defaults. Result code 11030 brings control
     * back to onActivityResult.
     */
    public void ClickEdit(View view) {
        Intent intent = new Intent(this, ChangeUser.class);
        intent.putExtra("an.osintsev.allcoinrus.username",username);
        intent.putExtra("an.osintsev.allcoinrus.usercity",cityuser);
        intent.putExtra("an.osintsev.allcoinrus.userremark",usercomment);
        intent.putExtra("an.osintsev.allcoinrus.mail",usermail);
        intent.putExtra("an.osintsev.allcoinrus.check",userexchange);
        intent.putExtra("an.osintsev.allcoinrus.send_email",usersend_email);
        startActivityForResult(intent,11030);
    }

    /**
     * Opens the stored VK link with ACTION_VIEW. GetUserInfo stores an empty string when the reply
     * has no link, and an empty link does nothing. ClickOdnak, ClickFb and ClickInsta follow the
     * same pattern with their own fields.
     */
    public void ClickVk(View view) {
        if (mAuth.getCurrentUser()!=null){
            if (uservk!=null&&!uservk.equals("")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uservk));
                startActivity(intent);
            }
        }
    }

    public void ClickOdnak(View view) {
        if (mAuth.getCurrentUser()!=null){
            if (userok!=null&&!userok.equals("")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(userok));
                startActivity(intent);
            }
        }
    }
    public void ClickFb(View view) {
        if (mAuth.getCurrentUser()!=null){
            if (userfb!=null&&!userfb.equals("")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(userfb));
                startActivity(intent);
            }
        }
    }
    public void ClickInsta(View view) {
        if (mAuth.getCurrentUser()!=null){
            if (userinsta!=null&&!userinsta.equals("")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(userinsta));
                startActivity(intent);
            }
        }
    }

    /**
     * Explains the status icon by showing a message chosen by status code. Code 1, and any code
     * not listed here, shows nothing. Code 0 also has no case; its icon is never shown.
     */
    public void ClickStatus(View view) {
        switch (status){
            case 1:
                break;
            case 2:
                alert(getResources().getString(R.string.partner));
                break;
            case 3:
                alert(getResources().getString(R.string.verification));
                break;
            case -1:
                alert(getResources().getString(R.string.auk));
                break;
            case 4:
                alert(getResources().getString(R.string.verpartner));
                break;
            case -2:
                alert(getResources().getString(R.string.warning));
                break;
            case -3:
                alert(getResources().getString(R.string.banned));
                break;
            case -4:
                alert(getResources().getString(R.string.block));
                break;
            case 6:
                alert(getResources().getString(R.string.vip));
                break;
            case 7:
                alert(getResources().getString(R.string.moder));
                break;
            case 8:
                alert(getResources().getString(R.string.admin));
                break;
            case 9:
                alert(getResources().getString(R.string.robot));
                break;
        }
    }

    /**
     * Opens AddVKActivity to edit the viewed user's VK field. The extras are: vk, the current
     * value; set, a site name string; Uid, the target user; pole, the field name. Runs only for
     * admins, and the result returns as 11014, which refreshes the profile.
     */
    public void ClickLongVK() {
        if (useraction>1&&mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, AddVKActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.vk",uservk);
            intent.putExtra("an.osintsev.allcoinrus.set","vk.com");
            intent.putExtra("an.osintsev.allcoinrus.Uid",Uid);
            intent.putExtra("an.osintsev.allcoinrus.pole","vk");
            startActivityForResult(intent, 11014);
        }
    }
    /**
     * Same as ClickLongVK, but for the ok field, with the site string ok.ru.
     */
    public void ClickLongOdnak() {
        if (useraction>1&&mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, AddVKActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.vk",userok);
            intent.putExtra("an.osintsev.allcoinrus.set","ok.ru");
            intent.putExtra("an.osintsev.allcoinrus.Uid",Uid);
            intent.putExtra("an.osintsev.allcoinrus.pole","ok");
            startActivityForResult(intent, 11014);
        }
    }
    /**
     * Same as ClickLongVK, but for the fb field, with the site string fb.com.
     */
    public void ClickLongFb() {
        if (useraction>1&&mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, AddVKActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.vk",userfb);
            intent.putExtra("an.osintsev.allcoinrus.set","fb.com");
            intent.putExtra("an.osintsev.allcoinrus.Uid",Uid);
            intent.putExtra("an.osintsev.allcoinrus.pole","fb");
            startActivityForResult(intent, 11014);
        }
    }
    /**
     * Same as ClickLongVK, but for the instagram field.
     */
    public void ClickLongInsta() {
        if (useraction>1&&mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, AddVKActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.vk",userinsta);
            intent.putExtra("an.osintsev.allcoinrus.set","instagram");
            intent.putExtra("an.osintsev.allcoinrus.Uid",Uid);
            intent.putExtra("an.osintsev.allcoinrus.pole","instagram");
            startActivityForResult(intent, 11014);
        }
    }
    /**
     * The city editor takes its current value from the city text view rather than from a field. It
     * sends Город as the set string and city as the field name.
     */
    public void ClickLongCity() {
        if (useraction>1&&mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, AddVKActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.vk",t_cityuser.getText().toString());
            intent.putExtra("an.osintsev.allcoinrus.set","Город");
            intent.putExtra("an.osintsev.allcoinrus.Uid",Uid);
            intent.putExtra("an.osintsev.allcoinrus.pole","city");
            startActivityForResult(intent, 11014);
        }
    }

    /**
     * Sends the viewer's uid, the viewed Uid, the viewer's role and the DeCode-built extra value
     * to the cloud function named by R.string.GetUserProfile. It then redraws every server-driven
     * view from the reply map. Each value is cast to the expected type, so a value of another type
     * in the reply throws ClassCastException inside the callback. A missing key mostly hides its
     * view or falls back to 0, an empty string or false.
     */
    public void GetUserInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("my_UID",mAuth.getCurrentUser().getUid());
        params.put("UID",Uid);
        params.put("admin",useraction);
        params.put(getResources().getString(R.string.MyKey),
                DeCode.decode(getString(R.string.GarryKey),
                        DeCode.GetKey(getString(R.string.TrueKey),
                                getString(R.string.default_web_client_id).substring(4,14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserProfile), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, ParseException e) {
                // A failed call only shows a toast and leaves the screen as it was. A null map is
                // ignored.
                if (e != null) {
                    Toast.makeText(UserProfile.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }else if(hashMap!=null){
                    // Any non-zero black value hides the message icon and sets blacklist, which
                    // the icon check near the end of this callback honours again.
                    Integer black=(Integer)hashMap.get("black");
                    if(black==null) black=0;
                    if(black!=0){
                        blacklist=true;
                        imagemessage.setVisibility(View.INVISIBLE);
                    }
                    // Counters are added to the button labels in the form name(count): a have
                    // count of 5 gives the bHaveUser text followed by (5). buy is read here but
                    // used only for the buy button label further down.
                    Integer have=(Integer)hashMap.get("have");
                    if(have==null) have=0;
                    butHave.setText(getResources().getString(R.string.bHaveUser)+"("+Integer.toString(have)+")");
                    butHave.setVisibility(View.VISIBLE);

                    Integer buy=(Integer)hashMap.get("buy");
                    if(buy==null) buy=0;
                    Integer want=(Integer)hashMap.get("want");
                    if(want==null) want=0;
                    butWant.setText(getResources().getString(R.string.bWantUser)+"("+Integer.toString(want)+")");
                    butWant.setVisibility(View.VISIBLE);

                    // The rating appears only when at least one report exists. RealRaiting comes
                    // as a string and is parsed as a float.
                    Integer count_report=(Integer)hashMap.get("count_report");
                    t_report.setVisibility(View.VISIBLE);
                    t_report.setText(getResources().getString(R.string.report)+"("+ Integer.toString(count_report)+")");
                    if (count_report>0){
                        String s_raiting=(String)hashMap.get("RealRaiting");
                        if (s_raiting==null) s_raiting="0.0";
                        Float raiting= Float.parseFloat(s_raiting);
                        t_raiting.setVisibility(View.VISIBLE);
                        izvezda.setVisibility(View.VISIBLE);
                        // The rating is rounded half up to one decimal: 4.25 shows as 4.3. Values
                        // of 4 and above are green, from 3 up to below 4 Zheltiy, and below 3
                        // raritet2.
                        t_raiting.setText(""+new BigDecimal(raiting).setScale(1, BigDecimal.ROUND_HALF_UP));
                        if (raiting>=4){
                            t_raiting.setTextColor(getResources().getColor(R.color.Green));
                        }
                        if (raiting<4&&raiting>=3){
                            t_raiting.setTextColor(getResources().getColor(R.color.Zheltiy));
                        }
                        if (raiting<3){
                            t_raiting.setTextColor(getResources().getColor(R.color.raritet2));
                        }
                    }else{
                        t_raiting.setVisibility(View.INVISIBLE);
                        izvezda.setVisibility(View.INVISIBLE);
                    }

                    // Each status code maps to an icon. 0 and 1 hide the icon, and a code not in
                    // the switch leaves it as it was. A missing status hides the icon and stores
                    // 1, so ClickStatus stays silent.
                    status=(Integer)hashMap.get("status");
                    if (status!=null) {
                        switch (status) {
                            case -4:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.block);
                                break;
                            case -3:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.baned);
                                break;
                            case -2:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.warning);
                                break;
                            case -1:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.auk);
                                break;
                            case 0:
                                imagestatus.setVisibility(View.GONE);
                                imagestatus.setImageResource(R.drawable.nostatus);
                                 break;
                            case 1:
                                imagestatus.setVisibility(View.GONE);
                                imagestatus.setImageResource(R.drawable.nostatus);
                                break;
                            case 2:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.partner);
                                break;
                            case 3:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.verivication);
                                break;
                            case 4:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.verpartner);
                                break;
                            case 6:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.vip);
                                break;
                            case 7:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.moder);
                                break;
                            case 8:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.admin);
                                break;
                            case 9:
                                imagestatus.setVisibility(View.VISIBLE);
                                imagestatus.setImageResource(R.drawable.robot);
                                break;
                        }
                    }else{
                        imagestatus.setVisibility(View.GONE);
                        status=1;
                    }

                    // One warning shows the strike text and the yellow card. Two or more also show
                    // the red card and the stop-chat icon. A missing count only hides the
                    // stop-chat icon.
                    strike =(Integer)hashMap.get("strike");
                    if (strike!=null) {
                        if (strike > 0) {
                            t_strike.setVisibility(View.VISIBLE);
                            imageyellow.setVisibility(View.VISIBLE);
                        }
                        if (strike > 1) {
                            imagestopchat.setVisibility(View.VISIBLE);
                            imagered.setVisibility(View.VISIBLE);
                            imagemessage.setVisibility(View.INVISIBLE);
                        }else{
                            imagestopchat.setVisibility(View.GONE);
                        }
                    }else{
                        imagestopchat.setVisibility(View.GONE);
                    }

                    Integer fullver=(Integer)hashMap.get("fullversion");
                    if (fullver!=null) {
                        // The medal needs the bit picked by the fullmask integer resource. Among
                        // users with that bit, having bits 1, 3 and 8 all set gives the gold
                        // medal, otherwise the plain one. For example, 0x10A has exactly bits 1, 3
                        // and 8 set, so it gives gold when fullmask is one of those indices.
                        if ((fullver & mask[getResources().getInteger(R.integer.fullmask)]) == mask[getResources().getInteger(R.integer.fullmask)]) {
                            imagefullver.setVisibility(View.VISIBLE);
                            mega_mozg=((fullver & mask[1]) == mask[1])&&((fullver & mask[3]) == mask[3])&&((fullver & mask[8]) == mask[8]);
                            if(mega_mozg){
                                imagefullver.setImageResource(R.drawable.gold_medal);
                            }else{
                                imagefullver.setImageResource(R.drawable.medal);
                            }

                        } else {
                            imagefullver.setVisibility(View.GONE);
                        }
                    }else{
                        imagefullver.setVisibility(View.GONE);
                    }
                    
                    // ReportTime goes through TimeFormat and reads as online, minutes, hours or a
                    // date.
                    Date datetime=(Date) hashMap.get("ReportTime");
                    if (datetime!=null){
                        t_time.setVisibility(View.VISIBLE);
                        t_time.setText(TimeFormat(datetime.getTime()));
                    }else{
                        t_time.setVisibility(View.GONE);
                    }

                    // A missing seller time counts as 0, which is long past. For non-admins that
                    // hides both the buy button and the seller icon.
                    datetime=(Date) hashMap.get("seller");
                    if (datetime==null){
                        currentProdavecTime=0l;
                    }else{
                        currentProdavecTime=datetime.getTime();
                    }
                    // A future seller end time shows the enabled buy button with the buy count,
                    // the seller icon and the subscription text. For example, an end time ten days
                    // ago falls in the window below, while sixty days ago hides the button.
                    if(currentProdavecTime>new Date().getTime()){
                        butByi.setText(getResources().getString(R.string.bBuyUser)+"("+Integer.toString(buy)+")");
                        butByi.setVisibility(View.VISIBLE);
                        imageprodavec.setVisibility(View.VISIBLE);
                        text_podpiska.setVisibility(View.VISIBLE);
                    }else{
                        // seller subscription expired less than 30 days ago
                        if(currentProdavecTime+ 2592000000L >new Date().getTime()){
                            // Within that window the button stays visible but disabled, so its
                            // label still shows the buy count.
                            butByi.setEnabled(false);
                            butByi.setText(getResources().getString(R.string.bBuyUser)+"("+Integer.toString(buy)+")");
                            butByi.setVisibility(View.VISIBLE);
                        }else{
                            butByi.setVisibility(View.INVISIBLE);
                        }
                        imageprodavec.setVisibility(View.GONE);
                    }

                    // The advanced subscription uses the same test without a grace period: only a
                    // future end time shows its icon and the subscription text.
                    datetime=(Date) hashMap.get("advanced");
                    if (datetime==null){
                        currentAdvancedTime=0l;
                    }else{
                        currentAdvancedTime=datetime.getTime();
                    }
                    if (currentAdvancedTime==null) currentAdvancedTime=0l;
                    if(currentAdvancedTime>new Date().getTime()){
                        imageadvanced.setVisibility(View.VISIBLE);
                        text_podpiska.setVisibility(View.VISIBLE);
                    }else{
                        imageadvanced.setVisibility(View.GONE);
                    }
                    
                    // A non-empty city is shown and also kept for ClickCity and ClickEdit. A null
                    // city stays null in the field, and ClickCity checks for that.
                    cityuser=(String)hashMap.get("city");
                    if (cityuser!=null) {
                        if (!cityuser.equals("")) {
                            t_cityuser.setVisibility(View.VISIBLE);
                            t_cityuser.setText(cityuser.toString());
                        } else {
                            t_cityuser.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        t_cityuser.setVisibility(View.INVISIBLE);
                    }

                    // A non-empty card value shows both the card text and the card icon; a null or
                    // empty value hides both.
                    String card=(String)hashMap.get("card");
                    if (card!=null) {
                        if (!card.equals("")) {
                            t_cardnumber.setVisibility(View.VISIBLE);
                            icard.setVisibility(View.VISIBLE);
                            t_cardnumber.setText(card);
                        } else {
                            t_cardnumber.setVisibility(View.GONE);
                            icard.setVisibility(View.GONE);
                        }
                    }else{
                        t_cardnumber.setVisibility(View.GONE);
                        icard.setVisibility(View.GONE);
                    }

                    // A non-null img replaces the photo URL from the intent, so later screens
                    // receive the server's value. An empty img clears foto but leaves the current
                    // picture on screen.
                    String urlfoto=(String)hashMap.get("img");
                    if (urlfoto!=null){
                        foto=urlfoto;
                        if (!foto.equals("")){
                            Picasso.get().load(foto).error(R.drawable.deffoto)
                                    .fit().transform(new CircularTransformation(0)).into(imagefoto);
                        }
                    }

                    String fio=(String)hashMap.get("fio");
                    if (fio!=null) {
                        if (!fio.equals("")) {
                            t_fiocard.setVisibility(View.VISIBLE);
                            t_fiocard.setText(fio.toString());
                        } else {
                            t_fiocard.setVisibility(View.GONE);
                        }
                    }else{
                        t_fiocard.setVisibility(View.GONE);
                    }

                    String comment=(String)hashMap.get("comment");
                    // The comment is kept as an empty string when missing, while mail may stay
                    // null; both feed ClickEdit. send_email counts as true only for a Boolean
                    // true.
                    usercomment=comment==null?"":comment;
                    usermail=(String)hashMap.get("mail");
                    usersend_email=Boolean.TRUE.equals(hashMap.get("send_email"));
                    if (comment!=null) {
                        if (!comment.equals("")) {
                            t_usercomment.setVisibility(View.VISIBLE);
                            t_usercomment.setText(comment.toString());
                        } else {
                            t_usercomment.setVisibility(View.GONE);
                        }
                    }else{
                        t_usercomment.setVisibility(View.GONE);
                    }

                    // A social link missing from the reply is stored as an empty string, so the
                    // click handlers and editors always get a non-null value. With a link the
                    // normal icon shows. Without one, admins see the add icon, which their long
                    // press turns into the editor, and everyone else sees nothing.
                    uservk=(String)hashMap.get("vk");
                    if (uservk!=null){
                        if (!uservk.equals("")){
                            imagevk.setVisibility(View.VISIBLE);
                            imagevk.setImageResource(R.drawable.vk);
                        }else{
                            if (useraction>1) {
                                imagevk.setVisibility(View.VISIBLE);
                                imagevk.setImageResource(R.drawable.vkadd);
                            }else{
                                imagevk.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        uservk="";
                        if (useraction>1) {
                            imagevk.setVisibility(View.VISIBLE);
                            imagevk.setImageResource(R.drawable.vkadd);
                        }else{
                            imagevk.setVisibility(View.GONE);
                        }
                    }

                    userok=(String)hashMap.get("ok");
                    if (userok!=null){
                        if (!userok.equals("")){
                            imageok.setVisibility(View.VISIBLE);
                            imageok.setImageResource(R.drawable.odnak);
                        }else{
                            if (useraction>1) {
                                imageok.setVisibility(View.VISIBLE);
                                imageok.setImageResource(R.drawable.odnakadd);
                            }else{
                                imageok.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        userok="";
                        if (useraction>1) {
                            imageok.setVisibility(View.VISIBLE);
                            imageok.setImageResource(R.drawable.odnakadd);
                        }else{
                            imageok.setVisibility(View.GONE);
                        }
                    }

                    userfb=(String)hashMap.get("fb");
                    if (userfb!=null){
                        if (!userfb.equals("")){
                            imagefb.setVisibility(View.VISIBLE);
                            imagefb.setImageResource(R.drawable.fb);
                        }else{
                            if (useraction>1) {
                                imagefb.setVisibility(View.VISIBLE);
                                imagefb.setImageResource(R.drawable.fbadd);
                            }else{
                                imagefb.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        userfb="";
                        if (useraction>1) {
                            imagefb.setVisibility(View.VISIBLE);
                            imagefb.setImageResource(R.drawable.fbadd);
                        }else{
                            imagefb.setVisibility(View.GONE);
                        }
                    }

                    // Instagram follows the same rules, except that for non-admins without a link
                    // the icon becomes INVISIBLE, keeping its space, rather than GONE.
                    userinsta=(String)hashMap.get("instagram");
                    if (userinsta!=null){
                        if (!userinsta.equals("")){
                            imageinsta.setVisibility(View.VISIBLE);
                            imageinsta.setImageResource(R.drawable.instagram);
                        }else{
                            if (useraction>1) {
                                imageinsta.setVisibility(View.VISIBLE);
                                imageinsta.setImageResource(R.drawable.instagramadd);
                            }else{
                                imageinsta.setVisibility(View.INVISIBLE);
                            }
                        }
                    }else{
                        userinsta="";
                        if (useraction>1) {
                            imageinsta.setVisibility(View.VISIBLE);
                            imageinsta.setImageResource(R.drawable.instagramadd);
                        }else{
                            imageinsta.setVisibility(View.INVISIBLE);
                        }
                    }
                    // A non-empty displayname from the server replaces the intent's name, both on
                    // screen and in the extras sent to later screens.
                    userdisplayname=(String)hashMap.get("displayname");
                    if (userdisplayname!=null) {
                        if (!userdisplayname.equals("")) {
                            username = userdisplayname;
                            t_name.setText(username);
                        }
                    }

                    // exchange true shows the want-exchange icon and is kept for ClickEdit. False
                    // or missing leaves the icon in whatever state it already had.
                    Boolean ok_want=(Boolean)hashMap.get("exchange");
                    userexchange=Boolean.TRUE.equals(ok_want);
                    if (ok_want!=null) {
                        if(ok_want){
                            imagewant_ex.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    // A pm value above 0 picks the green mail icon; 0 or missing picks the plain
                    // one.
                    Integer message_color=(Integer)hashMap.get("pm");
                    if (message_color==null) message_color=0;
                    if (message_color>0) {
                        imagemessage.setImageResource(R.drawable.email_green);
                    }else{
                        imagemessage.setImageResource(R.drawable.email);
                    }
                    // The mail icon is hidden on the viewer's own profile, on the bot's profile
                    // and whenever blacklist is set, and shown otherwise.
                    if (user.equals(Uid)){
                        imagemessage.setVisibility(View.INVISIBLE);

                    }else{
                        imagemessage.setVisibility(View.VISIBLE);
                    }
                    if (Uid.equals(getResources().getString(R.string.uIDbot))){
                        imagemessage.setVisibility(View.INVISIBLE);
                    }
                    if(blacklist){
                        imagemessage.setVisibility(View.INVISIBLE);
                    }
                    // Admin extras. A seller time that is non-zero but already past re-enables the
                    // buy button and sets type_seller to 1 for BuyUserActivity. The server's UID
                    // and DevaiceId values are shown when non-empty.
                    if (useraction==2){
                        if(currentProdavecTime>0&&currentProdavecTime<=new Date().getTime()){
                            butByi.setEnabled(true);
                            type_seller=1;
                            butByi.setText(getResources().getString(R.string.bBuyUser)+"("+Integer.toString(buy)+")");
                            butByi.setVisibility(View.VISIBLE);
                        }
                        String UnID=(String) hashMap.get("UID");
                        if(UnID!=null){
                            if(!UnID.equals("")){
                                t_UnID.setVisibility(View.VISIBLE);
                                t_UnID.setText("UnID: "+UnID);
                            }else{
                                t_UnID.setVisibility(View.GONE);
                            }
                        }else{
                            t_UnID.setVisibility(View.GONE);
                        }
                        String deviceID=(String) hashMap.get("DevaiceId");
                        if(deviceID!=null){
                            if(!deviceID.equals("")){
                                t_DeviceID.setVisibility(View.VISIBLE);
                                t_DeviceID.setText("DeviceID: "+deviceID);
                                userdeviceid=deviceID;
                                // A short click on the device id does nothing; a long press opens
                                // BanListShow.
                                t_DeviceID.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                t_DeviceID.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        Intent intent = new Intent(UserProfile.this, BanListShow.class);
                                        startActivity(intent);
                                        return false;
                                    }
                                });
                            }else{
                                t_DeviceID.setVisibility(View.GONE);
                            }
                        }else{
                            t_DeviceID.setVisibility(View.GONE);
                        }

                    }
                }

            }
        });
    }

    public void ClickClose(View view) {
        finish();
    }

    /**
     * Opens ExchangeActivity with this user's photo, name and Uid. It also sets this screen's
     * result to RESULT_OK, so the screen that opened it receives OK when this one finishes.
     */
    public void onChange(View view) {
        if (mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, ExchangeActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.fotouser",foto);
            intent.putExtra("an.osintsev.allcoinrus.nameuser",username);
            intent.putExtra("an.osintsev.allcoinrus.useruID",Uid);
            startActivity(intent);
            setResult(Activity.RESULT_OK);

        }
    }

    /**
     * Opens WantUserActivity with type 0 for the have list. Result code 11015 refreshes the counts
     * on return.
     */
    public void ClickHave(View view) {
        if (mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, WantUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.type",0);
            intent.putExtra("an.osintsev.allcoinrus.fotouser",foto);
            intent.putExtra("an.osintsev.allcoinrus.nameuser",username);
            intent.putExtra("an.osintsev.allcoinrus.uID",Uid);
            startActivityForResult(intent,11015);
        }
    }

    /**
     * Opens WantUserActivity with type 1 for the want list. Result code 11016 refreshes the counts
     * on return.
     */
    public void ClickWant(View view) {
        if (mAuth.getCurrentUser()!=null){
            Intent intent = new Intent(this, WantUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.type",1);
            intent.putExtra("an.osintsev.allcoinrus.fotouser",foto);
            intent.putExtra("an.osintsev.allcoinrus.nameuser",username);
            intent.putExtra("an.osintsev.allcoinrus.uID",Uid);
            startActivityForResult(intent,11016);
        }
    }

    /**
     * Opens BuyUserActivity with an empty answer and type_seller, which is 1 only after the admin
     * path in GetUserInfo. Result code 11022 refreshes the profile on return.
     */
    public void ClickByi(View view) {
        if (mAuth.getCurrentUser()!=null) {
            Intent intent = new Intent(this, BuyUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.fotouser", foto);
            intent.putExtra("an.osintsev.allcoinrus.nameuser", username);
            intent.putExtra("an.osintsev.allcoinrus.uID", Uid);
            intent.putExtra("an.osintsev.allcoinrus.answer", "");
            intent.putExtra("an.osintsev.allcoinrus.type",type_seller);
            startActivityForResult(intent, 11022);
        }
    }

    /**
     * Opens a private chat with this user unless the viewer's own warning count is 2 or more. In
     * that case a toast with msg_strike is shown instead.
     */
    public void ClickEmail(View view) {
            if (mystrike <2) {
                Intent intent = new Intent(this, PrivateChatActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.youUnId", Uid);
                intent.putExtra("an.osintsev.allcoinrus.youname", username);
                intent.putExtra("an.osintsev.allcoinrus.youfoto", foto);
                startActivity(intent);
            }else{
                Toast.makeText(UserProfile.this,getResources().getString(R.string.msg_strike),Toast.LENGTH_LONG).show();
            }
    }

    public void ClickStopchat(View view) {
        alert(getResources().getString(R.string.stopchat));
    }

    /**
     * Opens RaitingActivity to rate this user, under the same warning limit as ClickEdit, and is
     * skipped for the bot. Result code 11014 refreshes the report count and rating on return.
     */
    public void ClickReport(View view) {
        if(!bot) {
                if (mystrike<2) {
                    Intent intent = new Intent(this, RaitingActivity.class);
                    intent.putExtra("an.osintsev.allcoinrus.nameuser", username.toString());
                    intent.putExtra("an.osintsev.allcoinrus.fotouser", foto.toString());
                    intent.putExtra("an.osintsev.allcoinrus.uID", Uid.toString());
                    startActivityForResult(intent, 11014);
                }else{
                    Toast.makeText(UserProfile.this,getResources().getString(R.string.msg_strike),Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Explains the medal, with a separate message when mega_mozg marks the gold medal.
     */
    public void ClickFullver(View view) {
        if(mega_mozg){
            alert(getResources().getString(R.string.havefullall));
        }else{
            alert(getResources().getString(R.string.havefull));
        }
    }
    /**
     * Shows msg in a dialog whose single OK button just closes it. The info icons on this screen
     * all use it.
     */
    void alert(String msg){
        AlertDialog.Builder ad=new AlertDialog.Builder(UserProfile.this);
        ad.setMessage(msg);
        ad.setNeutralButton("OK",null);
        ad.create().show();
    }

    /**
     * Opens CityActivity for the user's city. Does nothing while the city is null or empty.
     */
    public void ClickCity(View view) {
        if (mAuth.getCurrentUser()!=null){
            if (cityuser!=null&&!cityuser.equals("")){
                Intent intent = new Intent(this,CityActivity.class);
                intent.putExtra("an.osintsev.allcoinrus.cur_city",cityuser);
                startActivity(intent);
            }
        }
    }

    public void ClickWant_Ex(View view) {
        alert(getResources().getString(R.string.msg_want_ex));
    }
    /**
     * Turns a past time into a short age string. Up to 15 minutes gives online, under an hour
     * whole minutes, one to 24 hours whole hours, and anything older a dd-MM-yyyy date; a future
     * time gives an empty string. Example: 40 minutes ago is 2400000 ms, and 2400000/60000 = 40,
     * so the result is 40 followed by the minute string.
     */
    public String TimeFormat(long time){
        String timestr="";
        long current=new Date().getTime();
        long razn=current-time;
        if (razn<0) return "";
        if(razn<= t_online){
            timestr="online";
        }
        if(razn>t_online&&razn<hour1){
            timestr=Long.toString(razn/minute1)+" "+getResources().getString(R.string.minute);
        }
        if(razn>=hour1&&razn<=t_hour){
            // Hours are truncated, so 5.5 hours gives 19800000/3600000 = 5, and exactly 24 hours
            // still gives 24. No space goes between the count and the hour string, unlike the
            // minute branch.
            timestr=Long.toString(razn/hour1)+getResources().getString(R.string.hour);
        }
        if(razn>t_hour){
            timestr= DateFormat.format("dd-MM-yyyy", time).toString();
        }
        return timestr;
    }

    /**
     * Shows the seller subscription end date, formatted as dd-MM-yyyy from currentProdavecTime.
     */
    public void ClickProdavec(View view) {
        alert(getResources().getString(R.string.seller)+ " "+getResources().getString(R.string.selleractive)+
                " "+DateFormat.format("dd-MM-yyyy", currentProdavecTime));
    }

    /**
     * Shows the advanced subscription end date, formatted as dd-MM-yyyy from currentAdvancedTime.
     */
    public void ClickAdvanced(View view) {
        alert(getResources().getString(R.string.advanced)+ " "+getResources().getString(R.string.selleractive)+
                " "+DateFormat.format("dd-MM-yyyy", currentAdvancedTime));
    }
}
