/*
 * Shows an HTML history page for one numeric id in a WebView. onCreate reads the id and picks a
 * base URL from seven string resources by id range. It then loads that base, the id and ".html".
 * The WebView is paused, resumed and destroyed along with the activity, and back presses end the
 * screen through the overridden finish.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class HistoryActivity  extends Activity {
    
    private WebView picView;
    int idhistory;

    @Override
    public void finish() {
        // finish is called first, if it's not already destroyed.
        ((ViewGroup) this.getWindow().getDecorView())
                .removeAllViews();
        super.finish();
    }

   @Override
    public void onBackPressed() {
        // Back goes through finish so the window's views are cleared before the activity ends.
        finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        // The -1 default marks a missing extra; nothing is loaded then, and the view stays empty.
        idhistory = getIntent().getIntExtra("an.osintsev.allcoinrus.id_history", -1);

        picView=findViewById(R.id.historyview);
        // Transparent, so the layout background shows through.
        picView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = picView.getSettings();
	    settings.setDefaultTextEncodingName("utf-8");
	    picView.getSettings().setBuiltInZoomControls(true);
	    picView.getSettings().setUseWideViewPort(true);

        // A plain WebViewClient makes links open inside this view rather than being handed to
        // another app.
        picView.setWebViewClient(new WebViewClient());
    
        try {
            if(idhistory==-1) return;
            
            // Ranges are up to 300, 301 to 600, then steps of 200 up to 1400, and everything
            // above. Each id passes exactly one test. Example: 750 loads httphistory3 followed by
            // "750.html", and ids of 0 or below, other than -1, go to the first base.
            if(idhistory<=300) picView.loadUrl(getString(R.string.httphistory1)+Integer.toString(idhistory)+".html");

            if((idhistory>300) & (idhistory<=600)) picView.loadUrl(getString(R.string.httphistory2)+Integer.toString(idhistory)+".html");
            if((idhistory>600) & (idhistory<=800)) picView.loadUrl(getString(R.string.httphistory3)+Integer.toString(idhistory)+".html");
            if((idhistory>800) & (idhistory<=1000)) picView.loadUrl(getString(R.string.httphistory4)+Integer.toString(idhistory)+".html");
            if((idhistory>1000) & (idhistory<=1200)) picView.loadUrl(getString(R.string.httphistory5)+Integer.toString(idhistory)+".html");
            if((idhistory>1200) & (idhistory<=1400)) picView.loadUrl(getString(R.string.httphistory6)+Integer.toString(idhistory)+".html");
            if(idhistory>1400) picView.loadUrl(getString(R.string.httphistory7)+Integer.toString(idhistory)+".html");
            
         } catch (final Throwable e)  {
        	 // Any failure while building or loading the URL is reported as a long toast instead
        	 // of ending the screen.
        	 runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText( HistoryActivity.this,  "Error: "+ e.toString(),Toast.LENGTH_LONG).show(); 

				}});

        	 
        }
	}

@Override
public void onDestroy() {
    if (picView!= null) {
        // Destroying the WebView releases its resources before the activity goes away.
        picView.destroy();
    }
    super.onDestroy();
}

@Override
public void onPause() {
    super.onPause();
    if (picView!= null) {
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









}
