/*
 * Displays one URL from the intent in a zoomable WebView. A progress dialog covers it until the
 * page finishes loading or the activity is destroyed. The window is marked secure, cached copies
 * are preferred over the network, and the WebView follows the activity's pause, resume and destroy
 * calls.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ImageActivity  extends Activity {
	String url="";

    ProgressDialog WaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.rule);
        // FLAG_SECURE keeps the content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        url= getIntent().getStringExtra("an.osintsev.allcoinrus.img");

        // Indeterminate dialog shown before loading starts; onPageFinished or onDestroy dismisses
        // it.
        WaitingDialog = ProgressDialog.show(ImageActivity.this, getResources().getString(R.string.imagehead), getResources().getString(R.string.createbody), true);
        // picView is declared further down the class and is assigned here before any other method
        // uses it.
        picView=findViewById(R.id.picview);
        picView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = picView.getSettings();
	    settings.setDefaultTextEncodingName("utf-8");
	    // JavaScript is enabled, so scripts in the loaded page run.
	    settings.setJavaScriptEnabled(true);
	    // Cached copies are used even when stale, and the network only when nothing is cached.
	    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    picView.getSettings().setBuiltInZoomControls(true);
	    picView.getSettings().setUseWideViewPort(true);
	    // An initial scale of 1 percent, together with the wide viewport, opens the page zoomed
	    // out as far as the view allows.
	    picView.setInitialScale(1);

	    picView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(picView, url);
				// onPageFinished can fire more than once for one load, so the dialog is dismissed
				// only while it is still showing.
				if(WaitingDialog!=null) {
					if(WaitingDialog.isShowing()) WaitingDialog.dismiss();
				}
			}
		});


        try {

        	picView.loadUrl(url);
            
         } catch (final Throwable e)  {
        	 runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText( ImageActivity.this,  "Error: "+ e.toString(),Toast.LENGTH_LONG).show();

				}});

        	 
        }
	}

    private WebView picView;

@Override
public void onDestroy() {
    // the dialog goes with the screen, even when the page never finished loading
    if (WaitingDialog != null && WaitingDialog.isShowing()) {
        WaitingDialog.dismiss();
    }
    if (picView != null) {
        picView.destroy();
    }
    super.onDestroy();
}

@Override
public void onPause() {
    super.onPause();
    if (picView != null) {
        // Pauses WebView processing while the activity is paused; onResume restarts it.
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

    @Override
    public void finish() {
        // finish is called first, if it's not already destroyed.
        ((ViewGroup) this.getWindow().getDecorView())
                .removeAllViews();
        super.finish();
    }
}
