/*
 * Profile editing screen that prefills name, city, remark, email and two checkboxes from the
 * launching intent's extras. On save it sends the edits to a server cloud function, keyed by the
 * signed-in user's id. The same values are mirrored into a result intent, which is returned with
 * RESULT_OK only after the call succeeds, so the caller can update its copy without reloading.
 * Cancel and close just finish with no result set.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class ChangeUser extends AppCompatActivity{

    EditText e_name,e_city, e_remark, e_mail;
    CheckBox check, send;
    private FirebaseAuth mAuth;
    private String username = "", mail="";
    private String usercity="";
    private String userremark="";
    private boolean ch=false, send_email=false;

    public void ClickCancel(View v) {
        finish();
    }

    public void ClickClose(View v) {
        finish();
    }

    public void ClickSave(View v) {

        // Without a signed-in user the save does nothing; onCreate also closes the screen in that
        // case.
        if(mAuth.getCurrentUser()!=null){

        Intent answerInent =new Intent();

        Map<String,Object> data = new HashMap<>();
        data.put("UID",mAuth.getCurrentUser().getUid());


            if(send.isChecked()){

                if(!(e_mail.getText().toString().contains("@"))||e_mail.getText().toString().length()<5){
                    Toast.makeText(this, "Неверный формат поля email", Toast.LENGTH_LONG).show();
                    return;
                }
                data.put("mail",e_mail.getText().toString().trim());
                answerInent.putExtra("an.osintsev.allcoinrus.mail",e_mail.getText().toString().trim());
            }

            // The send flag itself is always sent, ticked or not.
            data.put("send_email", send.isChecked());
            answerInent.putExtra("an.osintsev.allcoinrus.send_email",send.isChecked());


        // Name and city are sent only if they are not empty and, after trimming, differ from the
        // values the screen opened with, so blanking either field leaves the stored value
        // untouched.
        if(!e_name.getText().toString().equals("") &&( !(e_name.getText().toString().trim().equals(username)))){

            String value= e_name.getText().toString();

            data.put("displayname",value);
            answerInent.putExtra("an.osintsev.allcoinrus.displayname",value.trim());
        }

        if(!e_city.getText().toString().equals("") &&( !(e_city.getText().toString().trim().equals(usercity)))){

            String value= e_city.getText().toString();
            data.put("city",value);
            answerInent.putExtra("an.osintsev.allcoinrus.displaycity",value.trim());
        }

        // Unlike name and city, the remark has no emptiness check, so clearing it sends an empty
        // remark.
        if(!(e_remark.getText().toString().trim().equals(userremark))){

            String value= e_remark.getText().toString();
            data.put("remark",value.trim());
            answerInent.putExtra("an.osintsev.allcoinrus.displayremark",value.trim());
        }


            data.put("exchange",check.isChecked());
            answerInent.putExtra("an.osintsev.allcoinrus.check",check.isChecked());

            // Adds an extra entry whose key is the MyKey string resource and whose value DeCode
            // builds from the GarryKey and TrueKey resources and characters 4 to 13 of
            // default_web_client_id; ChatAuction adds the same entry to its cloud calls.
            data.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4,14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetProfile), data, new FunctionCallback<Boolean>() {
                // On error the message is shown and the screen stays open for another try; only
                // success returns the result intent and closes the screen.
                public void done(Boolean result, ParseException parseException) {
                    if (parseException != null) {
                        Toast.makeText(ChangeUser.this, parseException.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(ChangeUser.this, "Данные сохранены", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK,answerInent);
                        finish();
                    }
                }

            });


        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Вызываем onCreate родителя и определяем файл с макетом

        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Missing string extras come back as null, and the two flags default to false.
        username=getIntent().getStringExtra("an.osintsev.allcoinrus.username");
        usercity=getIntent().getStringExtra("an.osintsev.allcoinrus.usercity");
        userremark=getIntent().getStringExtra("an.osintsev.allcoinrus.userremark");
        mail=getIntent().getStringExtra("an.osintsev.allcoinrus.mail");
        ch=getIntent().getBooleanExtra("an.osintsev.allcoinrus.check",false);
        send_email=getIntent().getBooleanExtra("an.osintsev.allcoinrus.send_email",false);

        e_name=(EditText) findViewById(R.id.displayname);
        e_name.setText(username);
        e_city=(EditText) findViewById(R.id.displaycity);
        e_city.setText(usercity);
        e_remark=(EditText) findViewById(R.id.displayremark);
        e_remark.setText(userremark);

        check=(CheckBox) findViewById(R.id.checkWant);
        check.setChecked(ch);

        e_mail=(EditText) findViewById(R.id.e_user_mail);
        e_mail.setText(mail);

        send=(CheckBox) findViewById(R.id.checkSend);
        send.setChecked(send_email);

        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user the screen closes without a result.
        if(mAuth.getCurrentUser()==null){

            finish();
        }


    }
}
