package an.osintsev.allcoinrus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * How to pay for the full version (Full3's menu).
 */
public class InfoTeaching extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_teaching);
        setTitle(getResources().getString(R.string.tilt_teaching));
    }
}
