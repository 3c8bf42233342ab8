/*
 * Shows one web page, whose address comes from a string resource, in a WebView with zoom controls
 * and a wide viewport enabled. The lifecycle overrides pass pause and resume on to the WebView and
 * destroy it in onDestroy. finish detaches the window's views and clears the WebView cache before
 * closing. A failure while starting the load appears as a toast instead of ending the activity.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class RuleActivity extends Activity {

	private WebView picView;

	@Override
	public void finish() {
	        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
	        if (picView != null){
		        picView.clearCache(true);
		    }
	        super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule);
        setTitle(getResources().getString(R.string.rule));
		picView = (WebView) findViewById(R.id.picview);
		// A transparent colour lets the layout background show through the page.
		picView.setBackgroundColor(Color.TRANSPARENT);
		picView.getSettings().setDefaultTextEncodingName("utf-8");
		picView.getSettings().setBuiltInZoomControls(true);
		picView.getSettings().setUseWideViewPort(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		picView.setWebViewClient(new WebViewClient());
		try {
			picView.loadUrl(getResources().getString(R.string.httprule));
		} catch (final Throwable th){
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(RuleActivity.this, "Error: " + th.toString(), Toast.LENGTH_LONG).show();
	            }
	        });
		}
	}
	
	@Override
	public void onDestroy() {
	   if (picView != null) {
	      picView.destroy();
	   }
	   super.onDestroy();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if (picView != null) {
        	picView.onPause();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (picView != null) {
        	picView.onResume();
        }
    }	
}
