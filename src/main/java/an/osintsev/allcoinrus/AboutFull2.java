package an.osintsev.allcoinrus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * MarketActivity's "Реклама" entry: how to place an advertisement in the app.
 */
public class AboutFull2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullmonet_item);
        setTitle(getResources().getStringArray(R.array.razdel)[15]);
        ((TextView) findViewById(R.id.StrText)).setText(R.string.aboutads);
    }
}
