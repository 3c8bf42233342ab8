/*
 * Finds other users who have the coin id_monet and ranks them as swap partners. onCreate starts
 * WantList, which loads those users into CityUser_list. HaveList then asks the cloud, one user at
 * a time, for the swap counts in both directions and appends them to have_list and want_list.
 * ExchangeList copies the counts into the users, orders the users with a positive have count in
 * listRazdel and shows them. It then charges a fee, sized by the size extra, through TakeMoney.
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BestSwapExchangeActivity extends Activity {
	private ListView Myview;
	private LottieAnimationView animFind;
	private FirebaseAuth mAuth;
	private myAdapter mAdapter;
	/**
	 * CityUser_list, have_list and want_list share one index per user; listRazdel holds indices
	 * into CityUser_list in display order.
	 */
	private ArrayList<SwapUser> CityUser_list;
	private ArrayList<Integer> listRazdel;
	private ArrayList<Integer> want_list;
	private ArrayList<Integer> have_list;
	TextView t_dosearch;
	private int id_monet=-1;
	private int size=0;

	/**
	 * Milliseconds: t_minute equals one hour and t_hour one day; TimeFormat uses them as range
	 * bounds.
	 */
	public static final long minute1 = 1000*60;
	public static final long hour1 = minute1*60;
	public static final long t_minute =60*60*1000;
	public static final long t_hour =24*60*60*1000;
	public static final long t_online=15*60*1000; //15 минут


	private int[] mask = {1, 2, 4, 8, 16, 32, 64, 128, 256};
	/**
	 * Shows only users listed in listRazdel, so the row count is the number of matches, not of
	 * loaded users.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return listRazdel.size();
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

			// Rows are reused, so city visibility, listener and photo are set again on every bind.
			if(view==null){
				view = mLayoutInflater.inflate(R.layout.swap_exchange, null);
			}
			// Row i maps through listRazdel to a user index: with listRazdel [2, 0], user 2 is the
			// first row.
			int userIndex=listRazdel.get(i);
			TextView textmessage=(TextView) view.findViewById(R.id.message_text);
			TextView textwant=(TextView) view.findViewById(R.id.want_text);
			TextView texthave=(TextView) view.findViewById(R.id.have_text);
			textmessage.setText(CityUser_list.get(userIndex).displayname);
			textwant.setText(Long.toString(CityUser_list.get(userIndex).n_want));
			texthave.setText(Long.toString(CityUser_list.get(userIndex).n_have));
			TextView city_text=(TextView) view.findViewById(R.id.city_text);
			if(!CityUser_list.get(userIndex).city.equals("")){
				city_text.setVisibility(View.VISIBLE);
				city_text.setText(CityUser_list.get(userIndex).city);

			}else city_text.setVisibility(View.GONE);
			ImageView fotouser=(ImageView) view.findViewById(R.id.fotouser);
			// The click reads CityUser_list at index userIndex when clicked, not when the row was bound.
			fotouser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BestSwapExchangeActivity.this, UserProfile.class);
					intent.putExtra("an.osintsev.allcoinrus.username", CityUser_list.get(userIndex).displayname);
					intent.putExtra("an.osintsev.allcoinrus.foto", CityUser_list.get(userIndex).img);
					intent.putExtra("an.osintsev.allcoinrus.Uid", CityUser_list.get(userIndex).uID);
					startActivity(intent);
				}
			});
			if(!CityUser_list.get(userIndex).img.equals("")) {
				Picasso.get().load(CityUser_list.get(userIndex).img)
						.error(R.drawable.deffoto).fit().transform(new CircularTransformation(0)).into(fotouser);
			}else fotouser.setImageResource(R.drawable.deffoto);

			return view;

		}

	}
	// Оставляет тех, кто ищет мои монеты, по убыванию их числа, и списывает плату запроса
	public void ExchangeList(){
		// Expects one have and one want entry per user, which HaveList has appended before calling
		// this. listRazdel is only appended to, so this runs once, at the end of that chain.
		for (int i = 0; i < CityUser_list.size(); i++) {
			CityUser_list.get(i).n_have = have_list.get(i);
			CityUser_list.get(i).n_want = want_list.get(i);
			if (have_list.get(i) > 0) listRazdel.add(i);
		}
		// Larger have counts come first: have_list [2, 0, 5] leaves listRazdel [0, 2], sorted to
		// [2, 0]. Collections.sort is stable, so equal counts keep load order.
		Collections.sort(listRazdel, (a, b) -> Integer.compare(have_list.get(b), have_list.get(a)));
		t_dosearch.setVisibility(View.GONE);
		animFind.setVisibility(View.GONE);
		setTitle(getResources().getString(R.string.bestswapexchange) + ": " + Integer.toString(listRazdel.size()));
		mAdapter.notifyDataSetChanged();
		// плата та же, что показал QueryShopActivity3
		if (size > 100) TakeMoney(10);
		else if (size > 20) TakeMoney(3);
	}
	// Пользователи, у которых есть монета id_monet (кроме себя)
	public void WantList(){
		HashMap<String, Object> params = new HashMap<>();
		params.put("idMonet", id_monet);
		params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
		ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetHaveMonet), params, new FunctionCallback<List<ParseObject>>() {
			@Override
			public void done(List<ParseObject> object, ParseException e) {
				// A failed call alerts and stops here, so no counts are fetched and the loading
				// views stay visible.
				if (e != null) {
					MyCode.alert(e.getMessage(), BestSwapExchangeActivity.this);
				} else if (object != null) {
					for (ParseObject row : object) {
						ParseObject user = row.getParseObject("Certified_TO");
						String uid = row.getString(getResources().getString(R.string.UID));
						// Skips rows without a Certified_TO pointer or uid, and the signed-in
						// user's own row, which needs a current user to still exist.
						if (user == null || uid == null || uid.equals(mAuth.getCurrentUser().getUid())) continue;
						SwapUser swapUser = new SwapUser();
						swapUser.uID = uid;
						// Each profile field is copied only when present; otherwise SwapUser keeps
						// its own value.
						if (user.getString("displayname") != null) swapUser.displayname = user.getString("displayname");
						if (user.getString("city") != null) swapUser.city = user.getString("city");
						if (user.getString("img") != null) swapUser.img = user.getString("img");
						CityUser_list.add(swapUser);
					}
					// The count chain starts only after the whole user list is loaded.
					HaveList();
				}
			}
		});
	}

	// По очереди для каждого: сколько моих монет он ищет (have) и сколько его монет ищу я (want)
	public void HaveList(){
		// The number of counts already received is the cursor. With 3 users the calls use pos 0, 1
		// and 2, and the call with pos 3 goes on to ExchangeList; with no users it goes there at
		// once.
		final int pos = have_list.size();
		if (pos < CityUser_list.size()) {
			HashMap<String, String> params = new HashMap<>();
			params.put("HaveUser", mAuth.getCurrentUser().getUid());
			params.put("WantUser", CityUser_list.get(pos).uID);
			params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
			// Only one request is in flight at a time; the next one starts from inside this
			// callback.
			ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetUserObmenCount), params, new FunctionCallback<HashMap>() {
				@Override
				public void done(HashMap object, ParseException e) {
					// An error alerts and ends the chain, and a null reply ends it silently;
					// either way ExchangeList is not reached.
					if (e != null) {
						MyCode.alert(e.getMessage(), BestSwapExchangeActivity.this);
					} else if (object != null) {
						Integer have = (Integer) object.get("have");
						Integer want = (Integer) object.get("want");
						// A missing count is stored as 0, so each list grows by exactly one per
						// user and stays aligned with CityUser_list.
						have_list.add(have == null ? 0 : have);
						want_list.add(want == null ? 0 : want);
						// After the second of five users the text reads the msg_dosearch string
						// followed by "2 / 5".
						t_dosearch.setText(getResources().getString(R.string.msg_dosearch) + Integer.toString(pos + 1) + " / " + Integer.toString(CityUser_list.size()));
						HaveList();
					}
				}
			});
		} else ExchangeList();
	}
	/**
	 * Sends the fee as a negative money change for the signed-in user. The reply and any error are
	 * ignored, and nothing is sent without a user.
	 */
	private void TakeMoney(int money){
		if (mAuth.getCurrentUser() != null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("UID", mAuth.getCurrentUser().getUid());
			params.put("money", -money);
			params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
			ParseCloud.callFunctionInBackground(getString(R.string.UpdateMoney), params, new FunctionCallback<List<ParseObject>>() {
				@Override
				public void done(List<ParseObject> object, ParseException e) {
				}
			});
		}
	}
	public String TimeFormat(long timesec){//Время, прошедшее с момента timesec: online, минуты, часы или дата
		String result ="";
		Date now = new Date();
		long resulttime=now.getTime()-timesec;
		// A future timesec gives an empty string. 40 minutes ago gives "40" plus the minute
		// string, 3 hours gives "3" plus the hour string, and over a day gives timesec's date as
		// dd-MM-yyyy.
		if(resulttime<0) return result;
		if(resulttime<=t_online)result="online";
		if (resulttime>t_online&&resulttime<t_minute){
			result=Long.toString(resulttime/minute1)+" "+ getResources().getString(R.string.minute);
		}
		// Exactly 60 minutes gives "1" here, and exactly 24 hours gives "24" rather than a date.
		if(resulttime>=t_minute&&resulttime<=t_hour){

			result=Long.toString(resulttime/hour1)+ getResources().getString(R.string.hour);


		}
		if(resulttime>t_hour){
			result=DateFormat.format("dd-MM-yyyy", timesec).toString();
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_main2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Without these extras, id_monet is -1 and size is 0, which charges no fee.
		id_monet=getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
		size=getIntent().getIntExtra("an.osintsev.allcoinrus.size", 0);
		t_dosearch=(TextView) findViewById(R.id.dosearch);
		animFind=(LottieAnimationView) findViewById(R.id.animationView);
		setTitle(getResources().getString(R.string.bestswapexchange));
		mAuth = FirebaseAuth.getInstance();
		// Without a signed-in user the screen closes. Otherwise the lists are created before the
		// adapter, since getCount reads listRazdel, and then the search starts.
		if(mAuth.getCurrentUser() ==null){
			finish();
		}else {
			CityUser_list = new ArrayList<>();
			listRazdel=new ArrayList<>();
			want_list=new ArrayList<>();
			have_list=new ArrayList<>();
			Myview = (ListView) findViewById(R.id.list_of_city);
			mAdapter = new myAdapter(this);
			Myview.setAdapter(mAdapter);
			WantList();
		}
	}

}
