/*
 * Lists sellers returned by a Parse Cloud function, for signed-in users only, with name, city,
 * photo, last report time and status badges. onCreate checks Firebase sign-in, attaches an empty
 * list to the adapter, and then starts one background cloud call. That call's callback rebuilds
 * CityUser_list and refreshes the adapter, and this list is the state shared between the callback
 * and getView. getView draws rows in reverse order, formats the report time through TimeFormat,
 * and picks icons from the status code, a bit in fullversion, and whether the seller date is still
 * ahead. Tapping a photo opens UserProfile for that user.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimeSellersActivity extends Activity {
	
	/**
	 * Durations in milliseconds: t_online is 15 minutes, t_minute one hour and t_hour one day, and
	 * TimeFormat uses them as bucket edges. Each product fits in an int (24*60*60*1000 =
	 * 86,400,000) before it is widened to long.
	 */
	public static final long minute1 = 60*1000;
	public static final long hour1 = 60*60*1000;
	public static final long t_online = 15*60*1000;
	public static final long t_minute = 60*60*1000;
	public static final long t_hour = 24*60*60*1000;	
	
	
	private FirebaseAuth mAuth;
	
	private ArrayList<CityUser> CityUser_list;
	
	TextView t_dosearch;
	
	/**
	 * Single-bit values indexed by the fullmask integer resource, which must lie in 0..8; getView
	 * tests one bit of fullversion against the chosen entry.
	 */
	private int[] mask = {
			1,
			2,
			4,
			8,
			16,
			32,
			64,
			128,
			256,
		};

	private myAdapter mAdapter;
	
	private ListView Myview;

	/**
	 * Turns a past millisecond timestamp into a short label by its age. Up to 15 minutes gives
	 * online; under an hour gives whole minutes plus the minute string; one hour to one day
	 * inclusive gives whole hours plus the hour string with no space; anything older gives a
	 * dd-MM-yyyy date; a future time gives an empty string. Example: an age of 20 minutes
	 * (1,200,000 ms) is over 900,000 and under 3,600,000, so the result is 20, a space and the
	 * minute string.
	 */
	public String TimeFormat(long TimeToReport) {


		String OTime = "";
		
		Date now = new Date();

			
			//мы вообще в будущем?
			if(now.getTime() - TimeToReport >= 0)
			{
				
			long delta = now.getTime() - TimeToReport;	
			
			//15 min
			if(delta <= t_online && delta >= 0) OTime = "online"; //now
				
				if(delta > t_online && delta < t_minute) //in minutes ago
				{
					int res = (int)(delta/minute1);
					OTime = Integer.toString(res)+" "+getResources().getString(R.string.minute);
				}
				
				
				if(delta >= t_minute && delta <= t_hour)
				{
					int res = (int)(delta/hour1);
					OTime = Integer.toString(res)+getResources().getString(R.string.hour);						
				}
		
				if(delta > t_hour)
				{
					
					OTime = DateFormat.format("dd-MM-yyyy",TimeToReport).toString();
					
				}
			}
			else OTime = "";
			
		return OTime;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.city_main);

 	   // Keeps the soft keyboard hidden when the screen opens.
 	   getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		t_dosearch = (TextView) findViewById(R.id.dosearch);
		
		this.setTitle(this.getResources().getString(R.string.seller_menu));
		
		mAuth = FirebaseAuth.getInstance();
		
		//проверим авторизован ли
		FirebaseUser user = mAuth.getCurrentUser();
		
		//если не авторизован, выйдем из активити
		if(user == null) finish();
		else
		{
			
			// Only reached when signed in; when finish() runs instead, the list and adapter are
			// never created and no query is sent.
			CityUser_list = new ArrayList<>();
			
			Myview = (ListView) findViewById(R.id.list_of_city);
			
			mAdapter = new myAdapter(this); 

			Myview.setAdapter(mAdapter);
			
			// These three lines log the current time and both ends of the query window at error
			// level.
			Log.e("TimeSellersActivity","getTime "+DateFormat.format("dd-MM-yyyy (kk:mm:ss)", new Date().getTime()));
			Log.e("TimeSellersActivity","startAt "+DateFormat.format("dd-MM-yyyy (kk:mm:ss)", new Date().getTime() - 90*24*60*60*1000l));
			Log.e("TimeSellersActivity","endAt "+DateFormat.format("dd-MM-yyyy (kk:mm:ss)", new Date().getTime() - 30*24*60*60*1000l));

			// продавцы, чей срок продавца попадает в это окно
			HashMap<String, Object> params = new HashMap<>();
			// The request carries a value built by DeCode from string resources and characters 4
			// to 13 of default_web_client_id, the seller item set to 1, and a window from 90 to 30
			// days before now.
			params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
					DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));
			params.put(getResources().getString(R.string.seller_item), 1);
			// The l suffix makes the arithmetic long: 90 days is 7,776,000,000 ms, which would
			// overflow an int.
			params.put("startAt", new Date().getTime() - 90*24*60*60*1000l);
			params.put("endAt", new Date().getTime() - 30*24*60*60*1000l);
			ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUser), params, new FunctionCallback<List<ParseObject>>() {
				public void done(List<ParseObject> ret, ParseException e) {
					// On error the message is shown and the list and search label stay as they
					// were; on success the whole list is replaced.
					if (e != null) {
						MyCode.alert(e.getMessage(), TimeSellersActivity.this);
						return;
					}
					CityUser_list.clear();
					for (ParseObject po : ret) {
						CityUser user = new CityUser();
						user.status = po.getInt("status");
						user.displayname = po.getString("displayname");
						// A missing name, city or photo becomes an empty string because getView
						// calls equals on city and img.
						if (user.displayname == null) user.displayname = "";
						user.city = po.getString("city");
						if (user.city == null) user.city = "";
						user.img = po.getString("img");
						if (user.img == null) user.img = "";
						user.uID = po.getString(getResources().getString(R.string.UID));
						user.fullversion = po.getInt("fullversion");
						user.strike = po.getInt("strike");
						Date time = po.getDate("ReportTime");
						// A missing report time becomes 0, which getView treats as no time.
						user.ReportTime = time == null ? 0 : time.getTime();
						user.seller = po.getDate("seller").getTime();
						CityUser_list.add(user);
					}
					// The searching label is hidden once any result arrives, even an empty one.
					t_dosearch.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
			});
		}		
	}
	
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		
		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		

		@Override
		public int getCount() {
			return CityUser_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		   public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				if (v == null) {
					v = mLayoutInflater.inflate(R.layout.city, null);
				}
				
				// Rows are shown last-first: with 5 users, position 0 shows index 4 and position 4
				// shows index 0.
				final int cur_position = getCount() - position - 1;
				
				TextView message_text = (TextView) v.findViewById(R.id.message_text);
				TextView message_time = (TextView) v.findViewById(R.id.message_time);
				TextView city_text = (TextView) v.findViewById(R.id.city_text);
				
				message_text.setText(CityUser_list.get(cur_position).displayname);
				
				if(!CityUser_list.get(cur_position).city.equals(""))
				{
					city_text.setVisibility(View.VISIBLE);
					city_text.setText(CityUser_list.get(cur_position).city);
				}
				else
				{
					city_text.setVisibility(View.GONE);
				}
				
				ImageView foto = (ImageView) v.findViewById(R.id.fotouser);

		        // A new listener is set on each call, so a recycled row opens the profile of the
		        // user it now shows, captured in cur_position.
		        foto.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View viewClicked) {

					//открываем анкету
					Intent intent = new Intent(TimeSellersActivity.this, UserProfile.class);
					intent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(cur_position).displayname);
					
					intent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(cur_position).img);
					intent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(cur_position).uID);
					
					startActivity(intent);		
		          }
		        });
		        
				//берем фото
				if(!CityUser_list.get(cur_position).img.equals("")) Picasso.get()
				.load(CityUser_list.get(cur_position).img)
				.fit()
				.error(R.drawable.deffoto)
				.transform(new CircularTransformation(0))	
				.into(foto);
				else foto.setImageResource(R.drawable.deffoto);
					
				// A report time of 0 or below hides the label but keeps its space, because
				// INVISIBLE is used here rather than GONE.
				if(CityUser_list.get(cur_position).ReportTime > 0L)
				{
				message_time.setVisibility(View.VISIBLE);
				message_time.setText(TimeFormat(CityUser_list.get(cur_position).ReportTime));
				}
				else message_time.setVisibility(View.INVISIBLE);
			
				//покажем статус
				ImageView status = (ImageView) v.findViewById(R.id.status);
				
				// Codes 0 and 1 hide the badge. A code with no case, such as 5, leaves the icon
				// and its visibility as the recycled view last had them.
				switch(CityUser_list.get(cur_position).status) {
				case -4:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.block);
				break;
				case -3:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.baned);
				break;
				case -2:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.warning);
				break;
				case -1:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.auk);
				break;
				case 0:
					status.setVisibility(View.GONE);
					status.setImageResource(R.drawable.nostatus);
				break;
				case 1:
					status.setVisibility(View.GONE);
					status.setImageResource(R.drawable.nostatus);
				break;
				case 2:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.partner);
				break;
				case 3:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.verivication);
				break;
				case 4:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.verpartner);
				break;
				case 6:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.vip);
				break;
				case 7:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.moder);
				break;
				case 8:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.admin);
				break;
				case 9:
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.robot);
				break;
				}					
				
				//покажем если включена полная версия
				ImageView fullver = (ImageView) v.findViewById(R.id.fullver);
				
				// Example: with fullmask 3 the bit is 8, and fullversion 10 (binary 1010) gives 10
				// & 8 = 8, so the full-version icon is shown.
				if((CityUser_list.get(cur_position).fullversion & mask[getResources().getInteger(R.integer.fullmask)]) == mask[getResources().getInteger(R.integer.fullmask)])//полная версия
				fullver.setVisibility(View.VISIBLE);
				else fullver.setVisibility(View.GONE);
					
				ImageView prodavec = (ImageView) v.findViewById(R.id.prodavec);
				
				// The seller icon shows only while the seller date is later than the current time.
				if(CityUser_list.get(cur_position).seller > new Date().getTime())//предложения есть
				prodavec.setVisibility(View.VISIBLE);
				else prodavec.setVisibility(View.GONE);
				
				return v;
			}
		}
		
}
