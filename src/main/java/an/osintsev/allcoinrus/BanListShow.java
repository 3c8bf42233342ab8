/*
 * Shows the banned-user list to a signed-in Firebase user. onCreate calls a Parse cloud function
 * and turns each returned ban record into a CityUser, filled mostly from the record's Certified
 * pointer. The records go into CityUser_list, which the callback fills and the inner adapter
 * reads. The adapter binds each row's name, photo, status icon, full-version mark, seller mark and
 * last-report time, which TimeFormat turns into online, minutes, hours or a date. Tapping a photo
 * opens UserProfile for that row.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BanListShow extends Activity {
	private ListView Myview;
	private FirebaseAuth mAuth;
	private myAdapter mAdapter;
	private ArrayList<CityUser> CityUser_list;
	TextView t_dosearch;
	String cur_city="";
	/**
	 * Durations in milliseconds: minute1 is 60,000 and hour1 is 3,600,000, while t_minute equals
	 * one hour and t_hour one day. TimeFormat uses them as the bounds between its minute, hour and
	 * date outputs.
	 */
	public static final long minute1 = 1000*60;
	public static final long hour1 = minute1*60;
	public static final long t_minute =60*60*1000;
	public static final long t_hour =24*60*60*1000;
	public static final long t_online=15*60*1000; //15 минут
	private ArrayList<String> ban_list;
	/**
	 * Single-bit values picked by the R.integer.fullmask index in getView; that index must be 0 to
	 * 8 or the lookup throws.
	 */
	private int[] mask = {1, 2, 4, 8, 16, 32, 64, 128, 256};
	/**
	 * CityUser_list must exist before this adapter is attached, since getCount reads its size;
	 * onCreate creates the list first.
	 */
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
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			// Row views are reused, so every widget below is set on both branches, shown or hidden
			// and image or default, so a reused row does not keep another user's data.
			if(view==null){
				view = mLayoutInflater.inflate(R.layout.city, null);
			}

			TextView textmessage=(TextView) view.findViewById(R.id.message_text);
			TextView texttime=(TextView) view.findViewById(R.id.message_time);
			textmessage.setText(CityUser_list.get(i).displayname);
			// Only a positive ReportTime is formatted; any other value hides the time view.
			if(CityUser_list.get(i).ReportTime>0){
				texttime.setVisibility(View.VISIBLE);
				texttime.setText(TimeFormat(CityUser_list.get(i).ReportTime));
			}else texttime.setVisibility(View.INVISIBLE);

			ImageView fotouser=(ImageView) view.findViewById(R.id.fotouser);
			// A new listener is set on each bind so a reused row opens the profile it now shows;
			// it reads CityUser_list at position i when tapped.
			fotouser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(BanListShow.this, UserProfile.class);
					intent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(i).displayname);
					intent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(i).img);
					intent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(i).uID);
					startActivity(intent);

				}
			});
			// An empty img skips Picasso; cancelRequest stops a load still pending for this reused
			// ImageView from replacing the default picture.
			if(!CityUser_list.get(i).img.equals("")) {
				Picasso.get().load(CityUser_list.get(i).img)
						.fit().error(R.drawable.deffoto).transform(new CircularTransformation(0)).into(fotouser);
			}else {
				Picasso.get().cancelRequest(fotouser);
				fotouser.setImageResource(R.drawable.deffoto);
			}
			ImageView status=(ImageView) view.findViewById(R.id.status);

			// Statuses 0 and 1 both hide the icon, as do unlisted ones. Negative values are the
			// states named in the comments.
			switch (CityUser_list.get(i).status){
				case 0:{
					status.setVisibility(View.GONE);
					status.setImageResource(R.drawable.nostatus);
					break;
				}
				case 1:{
					status.setVisibility(View.GONE);
					status.setImageResource(R.drawable.nostatus);
					break;
				}
				case 2:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.partner);
					break;
				}
				case 3:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.verivication);
					break;
				}
				case 4:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.verpartner);
					break;
				}
				case 6:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.vip);
					break;
				}
				case 7:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.moder);
					break;
				}
				case 8:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.admin);
					break;
				}
				case 9:{
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.robot);
					break;
				}
				case -1:{//аук
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.auk);
					break;
				}
				case -2:{//предупреждение
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.warning);
					break;
				}

				case -3:{//Бан
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.baned);
					break;
				}
				case -4:{//заблокирован
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.block);
					break;
				}
				default:{
					status.setVisibility(View.GONE);
					break;
				}
			}
			ImageView fullver=(ImageView) view.findViewById(R.id.fullver);
			// Shows the mark only when fullversion has the bit chosen by R.integer.fullmask: an
			// index of 3 selects 8, so fullversion 12 (binary 1100) shows it and 4 does not.
			if((CityUser_list.get(i).fullversion&mask[getResources().getInteger(R.integer.fullmask)])==mask[getResources().getInteger(R.integer.fullmask)]){
				fullver.setVisibility(View.VISIBLE);
			}else fullver.setVisibility(View.GONE);
			ImageView prodavec=(ImageView) view.findViewById(R.id.prodavec);
			// seller holds a time in milliseconds; the seller mark shows only while that time is
			// still in the future.
			if(CityUser_list.get(i).seller>new Date().getTime())prodavec.setVisibility(View.VISIBLE);
			else prodavec.setVisibility(View.GONE);

			return view;

		}

	}

	public String TimeFormat(long timesec){//Время, прошедшее с момента timesec: online, минуты, часы или дата
		String result ="";
		Date now = new Date();
		long resulttime=now.getTime()-timesec;
		// A timesec in the future gives an empty string.
		if(resulttime<0) return result;
		// Examples: 10 minutes ago gives "online", 40 minutes gives "40" plus the minute string, 3
		// hours gives "3" plus the hour string, and over a day gives timesec's date.
		if(resulttime<=t_online)result="online";
		if (resulttime>t_online&&resulttime<t_minute){
			result=Long.toString(resulttime/minute1)+" "+ getResources().getString(R.string.minute);
		}
		// Exactly 60 minutes falls here as "1", and exactly 24 hours gives "24" rather than a
		// date.
		if(resulttime>=t_minute&&resulttime<=t_hour){

			result=Long.toString(resulttime/hour1)+getResources().getString(R.string.hour);


		}
		if(resulttime>t_hour){
			result=DateFormat.format("dd-MM-yyyy", timesec).toString();
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_dosearch=(TextView) findViewById(R.id.dosearch);

		setTitle("Ban list");
		mAuth = FirebaseAuth.getInstance();
		// Without a signed-in user the screen closes; the list, adapter and cloud call are set up
		// only in the else branch.
		if(mAuth.getCurrentUser() ==null){
			finish();
		}else {
			CityUser_list = new ArrayList<>();
			Myview = (ListView) findViewById(R.id.list_of_city);
			mAdapter = new myAdapter(this);
			Myview.setAdapter(mAdapter);
			ban_list = new ArrayList<>();
			HashMap<String, Object> params = new HashMap<>();
			// The parameter key is the MyKey string resource; DeCode derives its value from string
			// resources and characters 4 to 13 of default_web_client_id.
			params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
			ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBanned), params, new FunctionCallback<List<ParseObject>>() {
				public void done(List<ParseObject> ret, ParseException e) {
					// On failure only an alert appears, so the loading text stays visible and the
					// list stays empty.
					if (e != null) {
						MyCode.alert(e.getMessage(), BanListShow.this);
						return;
					}
					for (ParseObject po : ret) {
						CityUser user = new CityUser();
						// A record without a Certified pointer still becomes a row. Where one
						// exists, displayname, img and both dates are copied only when present,
						// while uID, status and fullversion are read directly.
						ParseObject certified = po.getParseObject("Certified");
						if (certified != null) {
							if (certified.getString("displayname") != null) user.displayname = certified.getString("displayname");
							if (certified.getString("img") != null) user.img = certified.getString("img");
							user.uID = certified.getString(getResources().getString(R.string.UID));
							user.status = certified.getInt("status");
							user.fullversion = certified.getInt("fullversion");
							if (certified.getDate("ReportTime") != null) user.ReportTime = certified.getDate("ReportTime").getTime();
							if (certified.getDate("seller") != null) user.seller = certified.getDate("seller").getTime();
						}
						// If displayname is still empty, the ban record's own name field is used
						// instead.
						if (user.displayname.equals("") && po.getString("name") != null) user.displayname = po.getString("name");
						// ban_list gets each uID in the same order as CityUser_list.
						ban_list.add(user.uID);
						CityUser_list.add(user);
					}
					t_dosearch.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
