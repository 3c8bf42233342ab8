package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class StrikeActivity extends Activity {

    private FirebaseAuth mAuth;
    TextView t_doload;
    ImageView fab;
    EditText input;
    private SharedPreferences mSettings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the chat layout. The input field and send icon are hidden below, so the screen
        // has no input.
        setContentView(R.layout.chat_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        t_doload = findViewById(R.id.doloadmsg);
        t_doload.setVisibility(View.GONE);


        mAuth = FirebaseAuth.getInstance();

        if (mAuth.getCurrentUser() == null) {
            // No return follows finish(), so the view lookups and hiding below still run when
            // nobody is signed in.
            finish();
        } else {
            displayChatMessages();
        }

        fab = (ImageView) findViewById(R.id.fab);
        input = (EditText) findViewById(R.id.input);
        fab.setVisibility(View.GONE);
        input.setVisibility(View.GONE);

    }


    private void displayChatMessages() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
