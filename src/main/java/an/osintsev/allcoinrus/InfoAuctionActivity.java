/*
 * Shows one marketplace notice, fetched from Parse Cloud by the ID passed in the intent. The
 * author or staff can close or reopen it, the author can edit it, and anyone can open its chat.
 * onCreate binds the views and hides those that depend on data. It leaves if no Firebase user is
 * signed in, sets the role from the email lists in resources, then starts FillDate and UpdateChat,
 * which both send the map built by Params. FillDate's callback fills messageUid, closed, app and
 * the photo URLs, which UpdateClose, ClickChat and ClickEditAuk read later. The chat and edit
 * screens are started for a result; on RESULT_OK this screen reloads and reports RESULT_OK to its
 * own caller.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoAuctionActivity extends Activity {

    /**
     * Notice identifier, taken from the intent in onCreate and sent with every cloud call through
     * Params.
     */
    String ID = "";
    /**
     * Uid of the notice author, empty until FillDate succeeds; compared with the signed-in uid to
     * grant close and edit rights and to enable the avatar tap.
     */
    String messageUid = "";

    public static final long t_hour = 24 * 60 * 60 * 1000L;

    /**
     * Status from the server: UpdateClose treats 0 as open and any other value as closed, while
     * ClickCloseAuk acts only on 0 and 1.
     */
    Integer closed = 0;
    /**
     * Read from the server and passed unchanged to the edit screen.
     */
    Integer app = 0;

    TextView t_maintext;
    TextView t_descriptiontext, t_text;
    TextView t_users,t_chat,t_eae;
    ImageView imagefoto,imageeae,imagechat,imagefoto1,imagefoto2,imagefoto3,sendchat;
    Button b_close,b_edit;
    private String foto1 = "", foto2 = "", foto3 = "";
    private FirebaseAuth mAuth;
    int useraction = 0;  //0 обычный пользователь,  1 модератор, 2 администратор
    LinearLayout l_close;
    /**
     * The notice's "chat" flag from the server, handed to the editor as the "check" extra.
     */
    boolean chat_closed = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12019 is the chat screen started by ClickChat; only the message count can change there,
        // so only UpdateChat runs again, and RESULT_OK is passed on so the caller can refresh too.
        if (requestCode == 12019) {
            if (resultCode == RESULT_OK) {
                UpdateChat();
                setResult(RESULT_OK);
            }
        }
        // 12023 is the editor started by ClickEditAuk; texts and photos may have changed, so the
        // whole notice and the chat count are reloaded.
        if (requestCode == 12023) {
            if (resultCode == RESULT_OK) {
                FillDate();
                UpdateChat();
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Author avatar URL, drawn as a circle into imagefoto by FillDate.
     */
    String foto = "";


    /**
     * For an open notice (0), moderators, admins and the author see a "Закрыть" button. For any
     * other status only staff see "Открыть", and the row gets the closed background. It reads
     * messageUid, so it is only meaningful after FillDate has filled it.
     */
    private void UpdateClose() {
        if (closed == 0) {
            if (useraction > 0 || messageUid.equals(mAuth.getCurrentUser().getUid())) {
                b_close.setText("Закрыть");
                b_close.setVisibility(View.VISIBLE);
            } else {
                b_close.setVisibility(View.GONE);
            }
            l_close.setBackgroundColor(Color.WHITE);
        } else {
            if (useraction > 0) {
                b_close.setText("Открыть");
                b_close.setVisibility(View.VISIBLE);
            } else {
                b_close.setVisibility(View.GONE);
            }
            l_close.setBackgroundResource(R.drawable.auk_closed);
        }
    }

    /**
     * Builds a new argument map for each cloud call: the notice ID, plus one entry whose key is
     * R.string.MyKey and whose value DeCode computes from string resources. substring(4,14) takes
     * characters 4 to 13 of default_web_client_id, so that string must be at least 14 characters
     * long or the call throws. Callers may add keys because each call gets its own map.
     */
    private HashMap<String, Object> Params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ID", ID);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
        return params;
    }

    /**
     * Asks the server for the chat message count; only on success are the counter and chat icon
     * made visible, so after an error they stay as onCreate left them (invisible).
     */
    private void UpdateChat() {
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetAuctionChatCount), Params(), new FunctionCallback<Integer>() {
            public void done(Integer count, ParseException e) {
                if (e == null) {
                    t_chat.setText(Integer.toString(count));
                    t_chat.setVisibility(View.VISIBLE);
                    imagechat.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Closes (1) or reopens (0) the notice on the server, then reloads it.
     */
    private void SetStatus(int status) {
        // Params returns a fresh map, so adding "status" here does not affect other requests.
        HashMap<String, Object> params = Params();
        params.put("status", status);
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetAuctionStatus), params, new FunctionCallback<Boolean>() {
            public void done(Boolean result, ParseException e) {
                if (e == null) {
                    // RESULT_OK tells the caller its list needs a refresh; FillDate then reloads
                    // the status, and its callback runs UpdateClose to swap the button label and
                    // background.
                    setResult(RESULT_OK);
                    FillDate();
                }
            }
        });
    }

    /**
     * Opens the notice chat with the author uid, ID, title and status; the 12019 result is handled
     * in onActivityResult.
     */
    public void ClickChat(View view) {
        Intent intent = new Intent(InfoAuctionActivity.this, ChatAuction.class);
        intent.putExtra("an.osintsev.allcoinrus.messageUid", messageUid);
        intent.putExtra("an.osintsev.allcoinrus.ID", ID);
        intent.putExtra("an.osintsev.allcoinrus.name", t_maintext.getText().toString());
        intent.putExtra("an.osintsev.allcoinrus.closed", closed);
        startActivityForResult(intent, 12019);
    }


    public void ClickClose(View view) {
        finish();
    }

    /**
     * An open notice is closed (status 1) after a confirmation that warns only an admin can reopen
     * it. Reopening also requires useraction > 0, matching UpdateClose, which shows the button on
     * closed notices only to staff. A status other than 0 or 1 shows no dialog.
     */
    public void ClickCloseAuk(View view) {
        if (closed == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Закрыть объявление?")
                    .setMessage("Закрыть данное объявление?\nВнимание! После закрытия объявления, открыть его можно будет только после обращения к администратору!")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SetStatus(1);
                                }
                            }).create().show();
        }
        if (closed == 1 && useraction > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Открыть")
                    .setMessage("Открыть объявление?")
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
     * Passes the values now on screen and the stored photo URLs so the editor starts from the
     * current notice; the button is shown only to the author (see FillDate), and the 12023 result
     * triggers a full reload.
     */
    public void ClickEditAuk(View view) {
        Intent intent = new Intent(InfoAuctionActivity.this, EditAuctionActivity.class);
        intent.putExtra("an.osintsev.allcoinrus.ID", ID);
        intent.putExtra("an.osintsev.allcoinrus.app", app);
        intent.putExtra("an.osintsev.allcoinrus.foto1", foto1);
        intent.putExtra("an.osintsev.allcoinrus.foto2", foto2);
        intent.putExtra("an.osintsev.allcoinrus.foto3", foto3);
        intent.putExtra("an.osintsev.allcoinrus.t_maintext", t_maintext.getText().toString());
        intent.putExtra("an.osintsev.allcoinrus.t_descriptiontext", t_descriptiontext.getText().toString());
        intent.putExtra("an.osintsev.allcoinrus.t_text", t_text.getText().toString());
        intent.putExtra("an.osintsev.allcoinrus.check", chat_closed);
        startActivityForResult(intent, 12023);
    }


    public void ClickSend(View view) {
        new AlertDialog.Builder(this, R.style.MyAlertDialog).setTitle("")
                .setMessage("Отправить сообщение о данном объявлении в чат Барахолка?")
                .setNegativeButton(getResources().getString(R.string.cancel),
                        null)
                .setPositiveButton("Отправить",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendchat.setVisibility(View.GONE);
                            }
                        }).create().show();
    }


    /**
     * Loads the notice. On a cloud error the message replaces the title and nothing else changes.
     * On success it copies the server fields into this activity's state and views.
     */
    private void FillDate() {
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetAuctionInfo), Params(), new FunctionCallback<ParseObject>() {
            public void done(ParseObject o, ParseException e) {
                if (e != null) {
                    t_maintext.setText(e.getMessage());
                    return;
                }
                messageUid = o.getString("messageUid");
                closed = o.getInt("status");
                app = o.getInt("app");
                chat_closed = o.getBoolean("chat");
                foto = o.getString("messageFoto");
                foto1 = o.getString("foto1");
                foto2 = o.getString("foto2");
                foto3 = o.getString("foto3");
                t_maintext.setText(o.getString("mainText"));
                t_descriptiontext.setText(o.getString("descriptionText"));
                t_text.setText(o.getString("messageText"));
                t_users.setText(o.getString("messageUser"));
                t_eae.setText(Integer.toString(o.getInt("eye")));
                t_eae.setVisibility(View.VISIBLE);
                imageeae.setVisibility(View.VISIBLE);
                // An empty avatar URL skips loading and keeps the layout default; a failed load
                // shows deffoto.
                if (!foto.equals("")) Picasso.get().load(foto).fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(imagefoto);
                // Parallel arrays pair each of the three slots with its URL; for example, with
                // only foto1 set, imagefoto1 is shown and loaded while the other two are hidden.
                ImageView[] images = {imagefoto1, imagefoto2, imagefoto3};
                String[] urls = {foto1, foto2, foto3};
                for (int k = 0; k < 3; k++) {
                    images[k].setVisibility(urls[k].equals("") ? View.GONE : View.VISIBLE);
                    if (!urls[k].equals("")) Picasso.get().load(urls[k]).fit().centerInside().error(R.drawable.nofoto).into(images[k]);
                }
                // Only the author gets the edit button; moderators and admins can close a notice
                // but not edit it.
                b_edit.setVisibility(messageUid.equals(mAuth.getCurrentUser().getUid()) ? View.VISIBLE : View.GONE);
                // Runs last because it depends on messageUid and closed, which were just set.
                UpdateClose();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_auction);
        t_maintext = findViewById(R.id.tMainText);
        t_descriptiontext = findViewById(R.id.tdescriptionText);
        t_text = findViewById(R.id.tText);
        t_users = findViewById(R.id.fio);
        imagefoto = findViewById(R.id.foto);
        sendchat=findViewById(R.id.sendchat);
        sendchat.setVisibility(View.GONE);
        imagefoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // messageUid is empty until FillDate succeeds, so a tap on the avatar before then
                // does nothing.
                if (!messageUid.equals("")) {
                    Intent intent = new Intent(InfoAuctionActivity.this, UserProfile.class);
                    intent.putExtra("an.osintsev.allcoinrus.username", t_users.getText());
                    intent.putExtra("an.osintsev.allcoinrus.Uid", messageUid);
                    startActivity(intent);
                }
            }
        });
        t_chat = findViewById(R.id.textchat);
        t_eae = findViewById(R.id.texteye);
        imageeae = findViewById(R.id.imgeye);
        imagechat = findViewById(R.id.imgchat);
        imagefoto1 = findViewById(R.id.foto1);
        imagefoto2 = findViewById(R.id.foto2);
        imagefoto3 = findViewById(R.id.foto3);
        b_close = findViewById(R.id.butclose);
        b_edit = findViewById(R.id.butedite);
        l_close = findViewById(R.id.linerclosed);

        // The counters are INVISIBLE so they keep their space, while buttons and photos are GONE
        // until the data arrives.
        imageeae.setVisibility(View.INVISIBLE);
        imagechat.setVisibility(View.INVISIBLE);
        t_chat.setVisibility(View.INVISIBLE);
        t_eae.setVisibility(View.INVISIBLE);
        b_close.setVisibility(View.GONE);
        b_edit.setVisibility(View.GONE);
        imagefoto1.setVisibility(View.GONE);
        imagefoto2.setVisibility(View.GONE);
        imagefoto3.setVisibility(View.GONE);
        ID = getIntent().getStringExtra("an.osintsev.allcoinrus.ID");
        mAuth = FirebaseAuth.getInstance();
        // Later code calls getCurrentUser().getUid() and getEmail() without checking, so with no
        // signed-in user the screen closes before reaching it.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        }
        List<String> adminlst = new ArrayList<String>();
        for (int k = 0; k < getResources().getStringArray(R.array.adminlist).length; k++) {
            adminlst.add(getResources().getStringArray(R.array.adminlist)[k]);
        }

        List<String> moderlst = new ArrayList<String>();
        for (int k = 0; k < getResources().getStringArray(R.array.moderist).length; k++) {
            moderlst.add(getResources().getStringArray(R.array.moderist)[k]);
        }
        // The admin list is checked first, so an email that appears in both lists gets 2; an email
        // in neither list keeps 0.
        if (adminlst.indexOf(mAuth.getCurrentUser().getEmail()) != -1) {
            useraction = 2;
        } else if (moderlst.indexOf(mAuth.getCurrentUser().getEmail()) != -1) {
            useraction = 1;
        }
        // The two requests run independently, and their callbacks may arrive in either order.
        FillDate();
        UpdateChat();
    }



}
