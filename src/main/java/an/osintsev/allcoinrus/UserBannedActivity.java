/*
 * Lets a signed-in user search a ban list held behind a Parse Cloud function, and shows each match
 * with a name, city, address and clickable link. onCreate checks Firebase sign-in and only then
 * sets up the input, the empty list and the adapter. button_Click_find sends the typed text to the
 * cloud function. Its callback rebuilds BannedUser_list, shows the match count and refreshes the
 * adapter, which draws rows in list order.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserBannedActivity extends Activity {
	
	public static final long minute1 = 60*1000;
	public static final long hour1 = 60*60*1000;
	public static final long t_online = 15*60*1000;
	public static final long t_minute = 60*60*1000;
	public static final long t_hour = 24*60*60*1000;	
	
	/**
	 * Assigned only after the sign-in check passes in onCreate, which button_Click_find relies on.
	 */
	EditText input;
	
	private FirebaseAuth mAuth;
	
	private ArrayList<BannedUser> BannedUser_list;
	
	TextView t_dosearch;
	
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
	 * Empty input leaves the label unchanged; otherwise the ban list entries that contain the text
	 * (name, city, address or link) replace the list.
	 */
	public void button_Click_find(View v) {
		//не пустое
		if(!input.getText().toString().equals("")) {
			// The emptiness check uses the raw text, but the query sends it trimmed, so input made
			// only of spaces passes the check and sends an empty string.
			t_dosearch.setText(getResources().getString(R.string.msg_dosearch));
			HashMap<String, Object> params = new HashMap<>();
			params.put("str", input.getText().toString().trim());
			// Carries the same DeCode-built value from string resources as the other cloud calls
			// in this package.
			params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
			ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBanned), params, new FunctionCallback<List<ParseObject>>() {
				public void done(List<ParseObject> ret, ParseException e) {
					// On error the message is shown and the list and label keep their previous
					// state.
					if (e != null) {
						MyCode.alert(e.getMessage(), UserBannedActivity.this);
						return;
					}
					BannedUser_list.clear();
					for (ParseObject po : ret) {
						BannedUser banned = new BannedUser();
						// A field the server leaves null keeps BannedUser's own initial value
						// instead of becoming null.
						if (po.getString("name") != null) banned.name = po.getString("name");
						if (po.getString("city") != null) banned.city = po.getString("city");
						if (po.getString("adres") != null) banned.adres = po.getString("adres");
						if (po.getString("link") != null) banned.link = po.getString("link");
						BannedUser_list.add(banned);
					}
					// Example: three matches give the searching text followed by a space and 3.
					t_dosearch.setText(getResources().getString(R.string.msg_dosearch) + " " + BannedUser_list.size());
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.banned_main);

		this.setTitle(this.getResources().getString(R.string.checkuser));
		   
 	   getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		t_dosearch = (TextView) findViewById(R.id.dosearch);
		
		mAuth = FirebaseAuth.getInstance();
		
		//проверим авторизован ли
		FirebaseUser user = mAuth.getCurrentUser();
		
		//если не авторизован, выйдем из активити
		if(user == null) finish();
		else
		{
			
			// Starts empty, so the adapter shows no rows until the first search returns.
			BannedUser_list = new ArrayList<>();
			
			Myview = (ListView) findViewById(R.id.list_of_city);

			input = (EditText) findViewById(R.id.input);
			
			mAdapter = new myAdapter(this); 

			Myview.setAdapter(mAdapter);
	
		}		
	}
	
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		
		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		

		@Override
		public int getCount() {
			return BannedUser_list.size();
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
					v = mLayoutInflater.inflate(R.layout.banned, null);
				}
				
				TextView message_name = (TextView) v.findViewById(R.id.message_name);
				TextView message_city = (TextView) v.findViewById(R.id.message_city);
				TextView message_adres = (TextView) v.findViewById(R.id.message_adres);
				final TextView message_link = (TextView) v.findViewById(R.id.message_link);
				
				// Each field is prefixed with its label string and a space, and all four texts are
				// overwritten so a recycled view shows only the current entry.
				message_name.setText(getResources().getString(R.string.str_name)+" "+BannedUser_list.get(position).name);
				message_city.setText(getResources().getString(R.string.str_city)+" "+BannedUser_list.get(position).city);
				message_adres.setText(getResources().getString(R.string.str_adres)+" "+BannedUser_list.get(position).adres);				
				
				message_link.setText((getResources().getString(R.string.str_link)+" "+ BannedUser_list.get(position).link));
				
				// Linkify scans the whole label-plus-link text and turns web addresses into
				// clickable spans; it runs on each bind because setText has replaced the earlier
				// spans.
				Linkify.addLinks(message_link, Linkify.WEB_URLS);
				
				return v;
			}
		}
		
}
