/*
 * Shows the app manual by loading a URL from string resources into a WebView. The WebView follows
 * the activity lifecycle through pause, resume and destroy, and its cache is cleared on finish.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ManualActivity extends Activity {


    private WebView picView;

    /**
     * Detaches the views and clears the WebView cache, including disk files, before the activity
     * closes.
     */
    @Override
    public void finish(){
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        if(picView!=null) {
            picView.clearCache(true);
        }
        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule);

        setTitle(getResources().getString(R.string.manual));
        picView = findViewById(R.id.picview);
        // A transparent background lets the layout background show through.
        picView.setBackgroundColor(Color.TRANSPARENT);
        picView.getSettings().setDefaultTextEncodingName("utf-8");
        // Scale 1 with a wide viewport opens the page zoomed out to show its full width.
        picView.setInitialScale(1);
        picView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        picView.setWebViewClient(new WebViewClient());
        try {
            picView.loadUrl(getResources().getString(R.string.httpmanual));

        } catch (final Throwable t) {
            // A load failure is reported as a toast with the exception text.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ManualActivity.this, "Error: "+t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }


    }

    @Override
    public void onDestroy(){
        if(picView!=null) {
            // Releases the WebView's resources before the activity is torn down.
            picView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(picView!=null) {
            picView.onPause();
        }
    }
   @Override
    public void onResume() {
       super.onResume();
       if(picView!=null) {
           picView.onResume();
       }
    }


}
