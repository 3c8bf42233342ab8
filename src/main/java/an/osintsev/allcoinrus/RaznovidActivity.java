/*
 * Shows the varieties of one coin, read from a bundled XML resource, and lets the user tick the
 * ones they own, returning the choice as a bitmask. onCreate reads the coin id, the incoming mask,
 * the title parts and a list position from the intent, then starts get_xml. get_xml collects each
 * matching catalog element into my_list in the background and seeds each item's check from bit i
 * of the mask. onPostExecute then attaches myAdapter, whose checkboxes flip both the item and the
 * matching bit of my_raznovid and set change. onBackPressed hands the mask and position back only
 * when change is set.
 */
package an.osintsev.allcoinrus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RaznovidActivity extends AppCompatActivity {
	

	/**
	 * Loads assets/razn/<Img>.gif; on any failure it shows a Toast with the error text and returns
	 * null instead of throwing.
	 */
	private Drawable GetImageDrawable(String Img) {
		Drawable d = null;
		try {
		   // получаем входящий поток лежащей в ассете картинки
		   InputStream ims = getAssets().open("razn/"+Img+".gif");
		   // загружаем поток данных ims как Drawable
		   Drawable loaded = Drawable.createFromStream(ims, null);
		   // d is assigned only after close succeeds, so a failing close also yields null.
		   ims.close();
		   d = loaded;
		} catch(Throwable ex) {
			  // при ошибке показать Toast сообщение
		      Toast.makeText(this, getResources().getString(R.string.errorasset)+ex.toString(), Toast.LENGTH_LONG).show();
		}
		return d;
	}
	
	/**
	 * Compared with each catalog element's category attribute; -1 when the intent carries no id.
	 */
	private Integer id_monet;
	/**
	 * Bit i is set when the i-th matching catalog element is owned, e.g. 5 (binary 101) ticks the
	 * first and third varieties.
	 */
	private Integer my_raznovid;
	/**
	 * Returned unchanged to the caller so it can match the mask to the row it came from.
	 */
	private int id_position;
    boolean mozg=false;
    /**
     * Set by any checkbox click and never cleared, so two clicks on one box restore the mask but
     * still trigger a result.
     */
    boolean change=false;
    
    
    //XML parse
    private ArrayList<RaznovidList> my_list;
    /**
     * Joined as "name year" for the window title.
     */
    private String info_year="";
    private String info_name="";
    
    //SPISOK
    private ListView Myview;
    private myAdapter mAdapter;

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes through onBackPressed, so a changed mask is returned exactly as with
		// the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		case R.id.raznovid_res:
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(getResources().getString(R.string.httpres)));
		    startActivity(intent);
		    return true;
		}
		return super.onOptionsItemSelected(item);
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.raznovid, menu);
        return true;
    }
    
    /**
     * Checks the mobile network, then Wi-Fi. Any exception counts as
     * offline.
     */
    private boolean isNetworkOnline(Context context) {
    	boolean status = false;
    	try{
    		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		// Only the mobile and Wi-Fi types are queried; any other connection type leaves status
    		// false.
    		if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
    			status = true;
    		}else {
    			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    			if(netInfo!=null&&netInfo.getState()==NetworkInfo.State.CONNECTED)
    			status= true;
    		}
    	}catch(Exception e){
    		e.printStackTrace();  
    		return false;
    	}
    	return status;		
    }

	public class myAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;
		
		/**
		 * One row per my_list entry; getCount reads the list directly, so it must be fully built
		 * before this adapter is attached.
		 */
		public myAdapter(Context context)
		{
			mLayoutInflater =LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return my_list.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the RaznovidList entry.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolderRaznovid holder;
			
			// Child views are looked up only for newly inflated rows; recycled rows reuse the
			// cached holder, so every view below must be fully reset on each bind.
			if (convertView==null)
			{
				convertView=mLayoutInflater.inflate(R.layout.item_raznovid, null);
				holder =new ViewHolderRaznovid();
				holder.nameavers=(TextView)convertView.findViewById(R.id.nameavers);
				holder.namerevers=(TextView)convertView.findViewById(R.id.namerevers);
				holder.vf=(TextView)convertView.findViewById(R.id.priceVF);
				holder.xf=(TextView)convertView.findViewById(R.id.priceXF);
				holder.fedorin=(TextView)convertView.findViewById(R.id.fedorin);
				holder.infoavers=(TextView)convertView.findViewById(R.id.infoavers);
				holder.inforevers=(TextView)convertView.findViewById(R.id.inforevers);
				holder.iconrevers=(ImageView)convertView.findViewById(R.id.iconrevers);
				holder.iconavers=(ImageView)convertView.findViewById(R.id.iconavers);
				holder.check_raznovid=(CheckBox)convertView.findViewById(R.id.checkRaznovid);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolderRaznovid)convertView.getTag();
			}
			// State and listener are rebound every time, so a recycled row does not keep the
			// previous row's tick or click target.
			holder.check_raznovid.setChecked(my_list.get(position).check);
			holder.check_raznovid.setOnClickListener(new View.OnClickListener() {
                
	            @Override
	            public void onClick(View v) {
	            	RaznovidList item;
	            	item =my_list.get(position);
	            	item.check=!item.check;
	            	my_list.set(position, item);
	            	// XOR toggles only this row's bit: mask 5 with a click at position 1 gives 7,
	            	// and a second click gives 5 again.
	            	my_raznovid=my_raznovid^(1 << position);
	            	change=true;
	            	}
			});
			// "RAR" is shown bare and hides the XF view; the else branch makes it visible again
			// for recycled rows.
			if (my_list.get(position).vf.equals("RAR")){
				holder.vf.setText(my_list.get(position).vf);
				holder.xf.setVisibility(View.INVISIBLE);

			} else {
				holder.xf.setVisibility(View.VISIBLE);
				holder.vf.setText("VF: "+my_list.get(position).vf);
			}
			// XF text is set even when its view is hidden.
			if (my_list.get(position).xf.equals("RAR")){
				holder.xf.setText(my_list.get(position).xf);
			} else {
				holder.xf.setText("XF: "+my_list.get(position).xf);
			}
			// An empty value hides the view with GONE, collapsing its space; each branch sets
			// visibility so recycled rows are correct.
			if (my_list.get(position).fedorin.equals(""))
				holder.fedorin.setVisibility(View.GONE);
			else
				    {holder.fedorin.setVisibility(View.VISIBLE);
					holder.fedorin.setText(getResources().getString(R.string.fedorin)+" "+my_list.get(position).fedorin);
				    }
			holder.fedorin.setBackgroundResource(R.drawable.textwinner2);
			if (my_list.get(position).nameavers.equals(""))
				holder.nameavers.setVisibility(View.GONE);
			else
				{holder.nameavers.setVisibility(View.VISIBLE);
				holder.nameavers.setText(my_list.get(position).nameavers);
				}
			if (my_list.get(position).namerevers.equals(""))
				holder.namerevers.setVisibility(View.GONE);
			else
				{holder.namerevers.setVisibility(View.VISIBLE);
				holder.namerevers.setText(my_list.get(position).namerevers);
				}
			if (my_list.get(position).infoavers.equals(""))
				holder.infoavers.setVisibility(View.GONE);
			else
				{holder.infoavers.setVisibility(View.VISIBLE);
				holder.infoavers.setText(my_list.get(position).infoavers);
				}
			if (my_list.get(position).inforevers.equals(""))
				holder.inforevers.setVisibility(View.GONE);
			else
				{holder.inforevers.setVisibility(View.VISIBLE);
				holder.inforevers.setText(my_list.get(position).inforevers);
				}
			// The placeholder background shows through when GetImageDrawable returns null.
			holder.iconrevers.setBackgroundResource(R.drawable.image1);
			if (my_list.get(position).revers.equals(""))
				holder.iconrevers.setVisibility(View.GONE);
			else {
				holder.iconrevers.setVisibility(View.VISIBLE);
				// The row shows the small asset GIF; a tap opens a JPG named from the imagerazn
				// string plus the same base name.
				holder.iconrevers.setImageDrawable(GetImageDrawable(my_list.get(position).revers));
			}
			holder.iconrevers.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Opening the full image needs a connected mobile or Wi-Fi network; otherwise
	                // only a Toast is shown.
	                if (isNetworkOnline(RaznovidActivity.this)) {
	                Intent intent = new Intent(RaznovidActivity.this, ImageActivity.class);
	                intent.putExtra("an.osintsev.allcoinrus.img",getResources().getString(R.string.imagerazn)+my_list.get(position).revers+".jpg");
	                startActivity(intent);
	                } else {
	         		   Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
	         	   }
                    }
                });
			holder.iconavers.setBackgroundResource(R.drawable.image1);
			if (my_list.get(position).avers.equals(""))
				holder.iconavers.setVisibility(View.GONE);
			else {
				holder.iconavers.setVisibility(View.VISIBLE);
				holder.iconavers.setImageDrawable(GetImageDrawable(my_list.get(position).avers));
			}
			// Same flow as the reverse image, using the avers name.
			holder.iconavers.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (isNetworkOnline(RaznovidActivity.this)) {
	                Intent intent = new Intent(RaznovidActivity.this, ImageActivity.class);
	                intent.putExtra("an.osintsev.allcoinrus.img",getResources().getString(R.string.imagerazn)+my_list.get(position).avers+".jpg");
	                startActivity(intent);
	                } else {
	         		   Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.nointernet), Toast.LENGTH_LONG).show();
	         	   }
                    }
                });

			return convertView;
			
		}
		
	}
	
	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	static class ViewHolderRaznovid{
		public TextView namerevers,nameavers,vf,xf,fedorin,inforevers,infoavers;
		public ImageView iconrevers,iconavers;
		public CheckBox check_raznovid;
		
	}

	/**
	 * Parses off the UI thread, then creates the adapter on the UI thread in onPostExecute.
	 */
	private class get_xml extends AsyncTask<Object, String, Boolean>{
		ProgressDialog WaitingDialog;

		@Override
		protected Boolean doInBackground(Object... params) {
			int i;
			// Counts only matching elements, so bit i refers to this coin's i-th variety, not the
			// i-th element in the file.
			i=0;
			try {
				XmlPullParser itemParser=getResources().getXml(R.xml.razn);
				// next() at the end of the loop advances past every event, including elements that
				// are not catalog.
				while (itemParser.getEventType()!= XmlPullParser.END_DOCUMENT)
				             {
							if (itemParser.getEventType()==XmlPullParser.START_TAG)  {
								if (itemParser.getName().equals("catalog"))
								 {
									// parseInt throws on a missing or non-numeric category; the
									// catch below then ends parsing and keeps the entries already
									// added.
									if (Integer.parseInt(itemParser.getAttributeValue(null, "category"))==id_monet)
									{
									
								     RaznovidList tmp;
								     tmp=new RaznovidList();
								     tmp.nameavers=itemParser.getAttributeValue(null, "nameavers");
								     tmp.namerevers=itemParser.getAttributeValue(null, "namerevers");
								     tmp.infoavers=itemParser.getAttributeValue(null, "infoavers");
								     tmp.inforevers=itemParser.getAttributeValue(null, "inforevers");
								     tmp.vf=itemParser.getAttributeValue(null, "vf");
								     tmp.xf=itemParser.getAttributeValue(null, "xf");
									 tmp.fedorin=itemParser.getAttributeValue(null, "fedorin");
									 tmp.revers=itemParser.getAttributeValue(null, "revers");
									 tmp.avers=itemParser.getAttributeValue(null, "avers");
									 // With mask 6, i=0 gives false while i=1 and i=2 give true.
									 tmp.check=((my_raznovid>>i)&1)==1;
								     my_list.add(tmp);
									 i++;
									}
								 }
							}
							itemParser.next();
						}
			} catch (Throwable t) {
				Log.e(getClass().toString(), "Ошибка при загрузке XML-документа: " + t.toString());			
				}
			// The result is always false, and onPostExecute does not read it.
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
            if (null != WaitingDialog && WaitingDialog.isShowing())
            	WaitingDialog.dismiss();
            // ListView and adapter are created only after parsing finishes.
            Myview = (ListView)findViewById(R.id.gvMonet);
    		mAdapter=new myAdapter(RaznovidActivity.this);
            Myview.setAdapter(mAdapter);}
		
        protected void onPreExecute() {
			// Indeterminate spinner, dismissed in onPostExecute.
			WaitingDialog=ProgressDialog.show(RaznovidActivity.this, getResources().getString(R.string.loadhead), "", true);
		}
	}

	@Override
    public void onBackPressed()
    {
		// Without a change no result is set, so the caller receives the default cancelled result.
		if (change) {
		  Intent intent=new Intent();
		  intent.putExtra("an.osintsev.allcoinrus.raznovid",my_raznovid);
		  intent.putExtra("an.osintsev.allcoinrus.position",id_position);
		  // The caller must check for this same result code to read the extras.
		  setResult(11031,intent);
		}
		  finish();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.raznovid_main);
        Intent intent = getIntent();
        this.id_monet=intent.getIntExtra("an.osintsev.allcoinrus.id_monet",-1);
        // Default 0 means no variety is ticked.
        this.my_raznovid=intent.getIntExtra("an.osintsev.allcoinrus.raznovid", 0);
        // Must exist before the task starts, since doInBackground appends to it.
        my_list=new ArrayList<>();
        info_year=intent.getStringExtra("an.osintsev.allcoinrus.info_year");
        info_name=intent.getStringExtra("an.osintsev.allcoinrus.info_name");
        this.id_position=intent.getIntExtra("an.osintsev.allcoinrus.position",-1);
        setTitle(info_name+" "+info_year);
        get_xml docrazn;
        docrazn=new get_xml();
        // onCreate returns at once; the list appears only when onPostExecute runs.
        docrazn.execute();

	}

}
