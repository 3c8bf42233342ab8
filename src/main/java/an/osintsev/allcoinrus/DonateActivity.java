/*
 * Shows two WebViews that load the pages named by the donate_stat and donate string resources,
 * with JavaScript enabled and caching off. The activity passes its pause, resume and destroy
 * events on to both views. A failed load is shown as a toast instead of crashing.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class DonateActivity extends Activity {

    private WebView webprogress;
    private WebView webbyi;

    @Override
    public void finish() {
        // Removing the decor view's children detaches both WebViews from the window before the
        // activity finishes.
        final ViewGroup root = (ViewGroup) getWindow().getDecorView();
        root.removeAllViews();
        super.finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate);

        webprogress = (WebView) findViewById(R.id.webprogress);
        // A transparent background lets the layout behind the page show through.
        webprogress.setBackgroundColor(Color.TRANSPARENT);

        final WebSettings settings = webprogress.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every load from the network, so the pages do not appear offline.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page's viewport meta tag set the layout width.
        webprogress.getSettings().setUseWideViewPort(true);
        try {
            webprogress.loadUrl(this.getResources().getString(R.string.donate_stat));
        } catch (final Throwable e) {
            // Already on the UI thread here, so runOnUiThread runs the toast at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DonateActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

        webbyi = (WebView) findViewById(R.id.webbyi);
        // Configured the same way as webprogress.
        webbyi.setBackgroundColor(Color.TRANSPARENT);

        final WebSettings settingsByi = webbyi.getSettings();
        settingsByi.setDefaultTextEncodingName("utf-8");
        settingsByi.setJavaScriptEnabled(true);
        settingsByi.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webbyi.getSettings().setUseWideViewPort(true);
        try {
            webbyi.loadUrl(this.getResources().getString(R.string.donate));
        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DonateActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a view that was never assigned because onCreate did not reach it.
        if (webprogress != null) {
            webprogress.onPause();
        }
        if (webbyi != null) {
            webbyi.onPause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (webprogress != null) {
            webprogress.onResume();
        }
        if (webbyi != null) {
            webbyi.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Both views are destroyed before super.onDestroy, while the activity still exists.
        if (webprogress != null) {
            webprogress.destroy();
        }
        if (webbyi != null) {
            webbyi.destroy();
        }
        super.onDestroy();
    }
}
