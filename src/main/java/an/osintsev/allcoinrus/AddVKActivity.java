/*
 * Edits one social-profile link for a user. The field key (pole), the current value, the label and
 * the target UID all arrive in the intent. On OK, non-empty trimmed text is sent to the SetSocial
 * cloud function under the pole key, while empty text instead calls DelSocial with that key set to
 * 1. Both paths need a non-empty UID and field key and share the one-second MyCode.button_pressed
 * throttle. RESULT_OK is set only on success, and the screen closes once the call returns.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class AddVKActivity extends Activity {
    private String nametilt = "";
    private String text_comment = "";
    /**
     * Target user's UID, taken from the intent in onCreate.
     */
    private String Uid = "";
    /**
     * Name of the profile field to change; the request sends the value under this key.
     */
    private String pole = "";
    private FirebaseAuth mAuth;

    TextView t_comment;

    /**
     * Handles the cancel and OK buttons of the comment layout, chosen by view id.
     */
    public void button_Click(View v) {
        switch (v.getId()) {
            case R.id.com_cancel: finish();
                break;
            case R.id.com_ok: {

                // Whitespace-only input counts as empty, so it deletes the field instead of saving
                // blanks.
                if (!t_comment.getText().toString().trim().equals("")) {
                    if (!Uid.equals("")) {
                        if (!pole.equals("")) {
                            // Same one-second throttle as the other screens: a tap within 1000 ms
                            // of the last accepted press, stored in MyCode.button_pressed, is
                            // ignored.
                            if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                                MyCode.button_pressed = System.currentTimeMillis(); //возобновляем отчет времени

                                HashMap<String, Object> params = new HashMap<>();

                                params.put("UID", Uid);
                                // The field key comes from the intent, so one screen can serve any
                                // profile field the caller names. The trimmed text is stored under
                                // that key.
                                params.put(pole, t_comment.getText().toString().trim());
                                params.put("myUID", mAuth.getCurrentUser().getUid());
                                params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));

                                // Runs the function named by SetSocial in the background. On error
                                // the screen still closes, but without setting RESULT_OK.
                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetSocial), params, new FunctionCallback<Boolean>() {
                                    public void done(Boolean result, ParseException e) {
                                        if (e != null) {
                                            Toast.makeText(AddVKActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(AddVKActivity.this,"Профиль сохранен!",Toast.LENGTH_LONG).show();
                                            // The caller sees RESULT_OK only when the server
                                            // reported no error.
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    if (!Uid.equals("")) {
                        if (!pole.equals("")) {
                            if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                                MyCode.button_pressed = System.currentTimeMillis(); //возобновляем отчет времени

                                HashMap<String, Object> params = new HashMap<>();

                                params.put("UID", Uid);
                                // For deletion, the field key is sent with the value 1 instead of
                                // text.
                                params.put(pole, 1);
                                params.put("myUID", mAuth.getCurrentUser().getUid());
                                params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));

                                // Same flow as saving, but calls the function named by the
                                // DelSocial resource.
                                ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelSocial), params, new FunctionCallback<Boolean>() {
                                    public void done(Boolean result, ParseException e) {
                                        if (e != null) {
                                            Toast.makeText(AddVKActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(AddVKActivity.this,"Удалено в профиле!",Toast.LENGTH_LONG).show();
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                }
            }
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment);
        // The keyboard starts hidden when the screen opens.
        getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_comment = (TextView) findViewById(R.id.e_comment);

        text_comment = getIntent().getStringExtra("an.osintsev.allcoinrus.vk");
        nametilt = getIntent().getStringExtra("an.osintsev.allcoinrus.set");
        // The hint shows the label from the intent, so an empty field still says which link is
        // expected.
        t_comment.setHint("Ссылка на "+nametilt);
        Uid = getIntent().getStringExtra("an.osintsev.allcoinrus.Uid");
        pole = getIntent().getStringExtra("an.osintsev.allcoinrus.pole");

        // The field is pre-filled with the current value. If the user clears it and presses OK,
        // the delete path above runs.
        t_comment.setText(text_comment );

        setTitle(nametilt);

        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) { // нет такого юзера
            finish();
        }

        }

    }
