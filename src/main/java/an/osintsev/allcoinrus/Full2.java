package an.osintsev.allcoinrus;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The payment page of a coin package (BuyShopActivity): loads the package's page, extra
 * "an.osintsev.allcoinrus.http". The payment itself happens on that page; the coins come from the
 * server once it is paid.
 */
public class Full2 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full2);
        setTitle(getResources().getStringArray(R.array.ListSetByi)[1]);

        WebView web = (WebView) findViewById(R.id.webbyi);
        web.getSettings().setJavaScriptEnabled(true);
        String http = getIntent().getStringExtra("an.osintsev.allcoinrus.http");
        if (http != null && !http.equals("")) web.loadUrl(http);
    }
}
