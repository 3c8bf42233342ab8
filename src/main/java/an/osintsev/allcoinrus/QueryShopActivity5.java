/*
 * Shows the signed-in user's money balance from their Certified record and lets them continue to
 * RaitingUserActivity only when it is at least 5. onCreate attaches a live listener that updates
 * the balance text and reveals the OK button once a value arrives, and onDestroy detaches it. The
 * add-money button opens ChoseByi when MyCode.isTimeAutomatic accepts the device clock.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class QueryShopActivity5 extends Activity{
    DatabaseReference UserRef;
    /**
     * Null until the first snapshot arrives; the OK button stays invisible until then, so
     * Clicksign_ok only runs once a value is set.
     */
    Long currentMoney;
    ValueEventListener UserListener = null;
    private FirebaseAuth mAuth;
    private TextView t_money;
    private Button but_ok;

    public void ClickAddMoney (View v) {
        if (!MyCode.isTimeAutomatic(this)) {MyCode.alert(getResources().getString(R.string.settingtime),this); return;}
        Intent intent = new Intent(this, ChoseByi.class);  startActivity(intent);
    }

    public void Clicksign_cancel (View v) {
        finish();
    }

    public void Clicksign_ok (View v) {
        // A balance of 4 shows the no-money toast and keeps this screen open, while 5 or more
        // opens RaitingUserActivity and closes this one.
        if (currentMoney<5) {
            Toast.makeText(this, getResources().getString(R.string.msg_errornomonet), Toast.LENGTH_LONG).show();
       } else {
            Intent intent = new Intent(this, RaitingUserActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_shop5);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mAuth = FirebaseAuth.getInstance();
        // Returning early leaves UserRef null, which onDestroy checks before removing the
        // listener.
        if (mAuth.getCurrentUser() == null) { finish(); return; }

        t_money = (TextView) findViewById(R.id.textmoney);
        but_ok = (Button) findViewById(R.id.sign_ok);
        but_ok.setVisibility(View.INVISIBLE);

        UserRef = FirebaseDatabase.getInstance().getReference().child("Certified/"+mAuth.getCurrentUser().getUid());
        // addValueEventListener fires again on every change to the record, so the shown balance
        // stays current while this screen is open.
        UserListener= UserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                currentMoney = dataSnapshot.child("money").getValue(Long.class);
                // A missing money field counts as zero.
                if (currentMoney == null) currentMoney = 0L;
                t_money.setText(Long.toString(currentMoney));
                but_ok.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a read error the balance is hidden and the OK button stays unclickable.
                t_money.setVisibility(View.GONE);
                but_ok.setVisibility(View.INVISIBLE);
            }

        });

    }


    @Override
    public void onDestroy() {
        if (UserRef!=null)  UserRef.removeEventListener(UserListener);
        super.onDestroy();
    }
}
