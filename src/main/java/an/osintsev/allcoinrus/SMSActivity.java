/*
 * Shows the signed-in user's email and a price read once from the database, then opens a web page
 * whose URL comes from a string resource. The WebView is created only after the price arrives, so
 * finish and the lifecycle methods all check picView for null before touching it.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class SMSActivity extends Activity{
	 private WebView picView;
	  private FirebaseAuth mAuth;
	  private ImageView imageicon;
	  private TextView t_email,t_price;
	  
	  /**
	   * Removes every view from the window and clears the WebView cache before the normal finish.
	   */
	  @Override
	    public void finish() {
	   	 ((ViewGroup) getWindow().getDecorView()).removeAllViews();
	        if(picView!=null)
	        {
	         picView.clearCache(true);
	        }
	        super.finish();
	    }
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sms_yandex);  
	    setTitle(getResources().getStringArray(R.array.ListSetByi)[2]);
	    
	    
	    mAuth = FirebaseAuth.getInstance();
		// Without a signed-in user the screen closes before any view is filled.
		if (mAuth.getCurrentUser() == null) {
			finish();
			return;
		}
		
		MyCode.alert(getResources().getString(R.string.msg_smsbyi), this);
	    
	    t_email = (TextView)findViewById(R.id.status);
	    t_price = (TextView)findViewById(R.id.price_text);
	    t_email.setText(mAuth.getCurrentUser().getEmail());
	    
	    imageicon = (ImageView) findViewById(R.id.fotoitem); 
	    Picasso.get().load(R.drawable.item_moneys).fit().error(R.drawable.item_moneys).transform(new CircularTransformation(0)).into(imageicon);
	    
	    // The price is read once: a failed read closes the screen, and a missing value shows an
	    // error and loads no page.
	    FirebaseDatabase.getInstance().getReference().child("MainSetting/yandex_sms").addListenerForSingleValueEvent(new ValueEventListener() {

	    	   @Override
	    	   public void onCancelled(DatabaseError databaseError) {
	    	    finish();
	    	   }
                                   
	    	   @Override
	    	   public void onDataChange(DataSnapshot dataSnapshot) {
	    	    // The read can complete after the activity is gone; skipping then avoids touching
	    	    // views of a destroyed activity.
	    	    if (isDestroyed()) return;
	    	    Integer price = dataSnapshot.getValue(Integer.class);
	    	    if (price == null)
	    	     MyCode.alert(getResources().getString(R.string.msg_errornotovar), SMSActivity.this);
	    	    else
	    	    {
	    	
	    	    t_price.setText(Integer.toString(price)+"р");
	    	    
	    	    picView = (WebView) findViewById(R.id.webyandex);
	    	    picView.setBackgroundColor(Color.TRANSPARENT);
	    	    
	    		WebSettings settings = picView.getSettings();
	    		
	              settings.setDefaultTextEncodingName("utf-8");
	              settings.setJavaScriptEnabled(true);
	              // JavaScript is on and caching is off, so the page is fetched fresh on every
	              // visit.
	              settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	  		  
	    		picView.getSettings().setUseWideViewPort(true);
	    		
	    		// An exception thrown while starting the load is shown as a toast instead of
	    		// crashing the screen.
	    		try { picView.loadUrl(getResources().getString(R.string.yandex_sms)); }
	    		catch(final Throwable e) {
	    		    runOnUiThread( new Runnable() {
	    		        @Override
	    		        public void run() {
	    		            Toast.makeText(SMSActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
	    		        }
	    		    });
	    		}

	    	    }
	    	    
	    	   }	
	    	});
	    
	  } 
	        
	  
	  
	  /**
	   * Destroys the WebView, if one was ever created, before the activity is torn down.
	   */
	  @Override
	  public void onDestroy() {
	    if(picView!=null)
	    {
	     picView.destroy();
	    };
	    super.onDestroy();
	  }

	  /**
	   * Pausing and resuming are forwarded so the page's JavaScript and timers stop while the
	   * screen is hidden.
	   */
	  @Override
	  public void onPause() {
	    super.onPause();
	    if(picView!=null) picView. onPause();
	  }

	  @Override
	  public void onResume() {
	    super.onResume();
	    if(picView!=null) picView. onResume();
	  }
}
