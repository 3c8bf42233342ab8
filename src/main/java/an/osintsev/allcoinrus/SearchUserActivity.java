/*
 * Search screen that starts GetUserActivity with a query string and a numeric search type under
 * fixed extra keys. Each Click handler sends its own field's trimmed text and its own type code, 0
 * for name, 1 for city, 2 for email, 3 for UID and 4 for device, and does nothing when that field
 * is empty. onCreate ranks the signed-in user from two string-array resources and shows the email,
 * UID and device fields only at the matching rank.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends AppCompatActivity {

    private EditText e_name, e_city, tUID, temail, tDevaice;
    private FirebaseAuth mAuth;
    /**
     * Rank of the current user: 2 if the email is in adminlist, 1 if it is in moderist, otherwise
     * 0; the admin check comes first, so an address on both lists gets 2.
     */
    int useraction=0;
    private Button butUID, butemail, butDevaice;

    public void ClickName(View view) {
        // Emptiness is checked before trimming, so text of only spaces still starts a search, with
        // an empty string.
        if (!e_name.getText().toString().equals("")) {
            Intent intent = new Intent(SearchUserActivity.this, GetUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.str", e_name.getText().toString().trim());
            intent.putExtra("an.osintsev.allcoinrus.type", 0); // поиск по имени
            startActivity(intent);
        }
    }

    public void ClickCity(View view) {
        if (!e_city.getText().toString().equals("")) {
            Intent intent = new Intent(SearchUserActivity.this, GetUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.str", e_city.getText().toString().trim());
            intent.putExtra("an.osintsev.allcoinrus.type", 1); // поиск по городу
            startActivity(intent);
        }
    }

    public void ClickUID(View view) {
        if (!tUID.getText().toString().equals("")) {
            Intent intent = new Intent(SearchUserActivity.this, GetUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.str", tUID.getText().toString().trim());
            intent.putExtra("an.osintsev.allcoinrus.type", 3); // поиск по UID
            startActivity(intent);
        }
    }

    public void Clickemail(View view) {
        if (!temail.getText().toString().equals("")) {
            Intent intent = new Intent(SearchUserActivity.this, GetUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.str", temail.getText().toString().trim());
            intent.putExtra("an.osintsev.allcoinrus.type", 2); // поиск по email
            startActivity(intent);
        }
    }

    public void ClickDevaice(View view) {
        if (!tDevaice.getText().toString().equals("")) {
            Intent intent = new Intent(SearchUserActivity.this, GetUserActivity.class);
            intent.putExtra("an.osintsev.allcoinrus.str", tDevaice.getText().toString().trim());
            intent.putExtra("an.osintsev.allcoinrus.type", 4); // поиск по устройству
            startActivity(intent);
        }
    }

    public void ClickClose(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user the screen closes at once; the return stops the rest of onCreate,
        // which reads that user's email.
        if (mAuth.getCurrentUser() == null) {
            finish();
            return;
        }
        // Copies each resource array into a List so indexOf can test membership by string
        // equality.
        List<String> admin=new ArrayList<>();
        for(int i=0 ; i<getResources().getStringArray(R.array.adminlist).length ; i++){
            admin.add(getResources().getStringArray(R.array.adminlist)[i]);
        }
        List<String> moder=new ArrayList<>();
        for(int i=0 ; i<getResources().getStringArray(R.array.moderist).length ; i++) {
            moder.add(getResources().getStringArray(R.array.moderist)[i]);
        }

        if(admin.indexOf(mAuth.getCurrentUser().getEmail())!=-1) useraction=2;
        else if(moder.indexOf(mAuth.getCurrentUser().getEmail())!=-1) useraction=1;

        e_name=(EditText) findViewById(R.id.displayname);
        e_city=(EditText)findViewById(R.id.displaycity);

        tUID=(EditText) findViewById(R.id.tUID);
        temail=(EditText) findViewById(R.id.temail);
        tDevaice=(EditText) findViewById(R.id.tDevaice);

        butUID=(Button) findViewById(R.id.butUID);
        butemail=(Button) findViewById(R.id.butemail);
        butDevaice=(Button) findViewById(R.id.butDevaice);

        // Email search needs rank 1 or above.
        if(useraction<1){
            butemail.setVisibility(View.GONE);
            temail.setVisibility(View.GONE);
        } else {
            butemail.setVisibility(View.VISIBLE);
            temail.setVisibility(View.VISIBLE);
        }

        // UID and device search need rank 2.
        if(useraction<2){
            tUID.setVisibility(View.GONE);
            butUID.setVisibility(View.GONE);
            tDevaice.setVisibility(View.GONE);
            butDevaice.setVisibility(View.GONE);
        } else {
            tUID.setVisibility(View.VISIBLE);
            butUID.setVisibility(View.VISIBLE);
            tDevaice.setVisibility(View.VISIBLE);
            butDevaice.setVisibility(View.VISIBLE);
        }

    }
}
