/*
 * Shows one coin's details, taken from the launching intent, and lists the users who have it (type
 * 0) or want it (type 1). The list comes from a Parse cloud function and is reloaded after each
 * add or remove. displayMonets fills DisplayMonet_list and status. myAdapter reads the list to
 * draw rows, the floating button reads status to choose add or remove, and the menu reads the list
 * size to choose the next screen. The screen needs a signed-in Firebase user, and the floating
 * button stays hidden until the first successful fetch.
 */
package an.osintsev.allcoinrus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WantActivity  extends AppCompatActivity {

	/**
	 * Coin id sent as "idMonet" in every cloud call and passed on to the screens opened from the
	 * menu.
	 */
	private int id_monet=0;
	private int id_general;
	private int type=0;// 0 - я владелец, 1 - я покупатель 
	private float price=0;
	private String info_year = "";
	private String info_name = "";
	private String str_avers = "";
	private String str_revers = "";
	private ListView Myview;
	private myAdapter mAdapter;
	/**
	 * True when the last fetched list holds an entry whose UID equals the signed-in user's uid;
	 * the floating button then removes instead of adds.
	 */
	private boolean status = false;
	/**
	 * Written only by the displayMonets callback; myAdapter draws it and the menu uses its size.
	 */
	private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<DisplayMonet>();
	TextView t_year, t_name, t_razdel;
	ImageView imageavers, imagerevers, fab;

	private FirebaseAuth mAuth;

	EditText input;

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolderWant {
		TextView messageUser;
		TextView messageText;
		TextView messageTime;
		ImageView image;
		LinearLayout liner;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actBar = getSupportActionBar();  
		actBar.setHomeButtonEnabled(true);    // Разрешаем кнопку назад             
		actBar.setDisplayHomeAsUpEnabled(true);   // Показываем на кнопке стрелку назад
		setContentView(R.layout.want_main);

		getWindow().setSoftInputMode(  
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// A missing extra gives -1 for all three ids; a type of -1 is treated like 1 wherever the
		// code tests type==0.
		id_monet = getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet", -1);
		id_general = getIntent().getIntExtra("an.osintsev.allcoinrus.id_general", -1);
		type = getIntent().getIntExtra("an.osintsev.allcoinrus.type", -1);

		// свойства монеты
		imageavers = findViewById(R.id.iconavers);
		imagerevers = findViewById(R.id.iconrevers);

		str_revers = getIntent().getStringExtra("an.osintsev.allcoinrus.strrevers");
		str_avers = getIntent().getStringExtra("an.osintsev.allcoinrus.stravers");

		info_year = getIntent().getStringExtra("an.osintsev.allcoinrus.info_year");
		t_year = findViewById(R.id.info_year);
		t_year.setText(info_year);

		info_name = getIntent().getStringExtra("an.osintsev.allcoinrus.info_name");
		price = getIntent().getFloatExtra("an.osintsev.allcoinrus.price", 0.0f);

		t_name = findViewById(R.id.info_name);
		t_name.setText(info_name);

		input = findViewById(R.id.input);
		input.setVisibility(View.INVISIBLE);
		t_razdel = findViewById(R.id.info_razdel);
		// Indexes the save_razdel array only inside its bounds: with a 3-entry array, id_general 2
		// picks the last name, while -1 or 3 leaves the field empty.
		if ((id_general >= 0)&&(id_general < getResources().getStringArray(R.array.save_razdel).length))
		{
			t_razdel.setText(getResources().getStringArray(R.array.save_razdel)[id_general]);
		}
		else
		{
			t_razdel.setText("");
		}

		// Each image shows the asset "<name>.gif" and is hidden when its name extra is null. One
		// shared try means a failure on the reverse image also skips the obverse, and any failure,
		// such as a missing asset, becomes a toast.
		try {
			if (str_revers != null) {
				InputStream ims = getAssets().open(str_revers + ".gif");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				imagerevers.setVisibility(View.VISIBLE);
				imagerevers.setImageDrawable(d);
			}
			else
			{
				imagerevers.setVisibility(View.GONE);
			}
			if (str_avers != null) {
				InputStream ims = getAssets().open(str_avers + ".gif");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				imageavers.setVisibility(View.VISIBLE);
				imageavers.setImageDrawable(d);
			}
			else
			{
				imageavers.setVisibility(View.GONE);
			}
		} catch (final Throwable t) {
			// onCreate already runs on the UI thread, so runOnUiThread shows the toast at once.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WantActivity.this, getResources().getString(R.string.error) + t.toString(),
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// заголовок страницы
		if (type==0)
			setTitle(getResources().getString(R.string.bHaveMonet));
		else
			setTitle(getResources().getString(R.string.bWantMonet));

		mAuth = FirebaseAuth.getInstance();

		// finish() does not return, so the floating-button setup below still runs for a signed-out
		// user; only the list and the fetch are skipped.
		if (mAuth.getCurrentUser() == null) {
			// no signed-in user: close the screen
			finish();
		} else {
			try
			{
				MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(), WantActivity.this);
			}
			catch (ParseException e) {
			}
			// The adapter is attached before the first fetch, so the callback's
			// notifyDataSetChanged has a list to refresh.
			Myview = findViewById(R.id.list_of_want);
			mAdapter = new myAdapter(this);

			Myview.setAdapter( mAdapter );
			displayMonets();
		}

		fab = findViewById(R.id.fab);
		fab.setImageResource(R.drawable.bfloat);
		fab.setVisibility(View.INVISIBLE);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Ignores taps within 1000 ms of the last accepted one, using a timestamp kept in
				// MyCode: after a tap at t=5000, a tap at 5800 does nothing and one at 6001 goes
				// through.
				if(MyCode.button_pressed+1000 < System.currentTimeMillis()){
					// Hiding the button blocks repeat taps until displayMonets shows it again; if
					// the call fails, only an alert appears and the button stays hidden.
					fab.setVisibility(View.INVISIBLE);
					MyCode.button_pressed = System.currentTimeMillis();

					// status comes from the last fetch, so the button removes the user's entry if
					// it is already listed and adds one otherwise.
					if (!status) {
						// добавить
						final String FUNC_NAME = (type==0) ? getResources().getString(R.string.AddHave) 
								: getResources().getString(R.string.AddWant);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("idMonet", id_monet);
						params.put("NameMonet", info_name);
						params.put("Pic", str_revers);
						params.put("Price", price);
						params.put("Razdel", t_razdel.getText().toString());
						params.put("YearMint", info_year);
						params.put("UID", mAuth.getCurrentUser().getUid());
						// Adds one more parameter whose name is a string resource and whose value
						// DeCode builds from two other resources and characters 4 to 13 of the web
						// client id.
						params.put(getResources().getString(R.string.MyKey),                    
								DeCode.decode(getString(R.string.GarryKey), 
                                        DeCode.GetKey(getString(R.string.TrueKey),
                                                getString(R.string.default_web_client_id).substring(4,14))));    

						// On success the list is reloaded and RESULT_OK tells the calling screen
						// that the data changed.
						ParseCloud.callFunctionInBackground(FUNC_NAME, params,
								new FunctionCallback<List<ParseObject>>() {
							public void done(List<ParseObject> response, ParseException exception) {
								if (exception != null) {
									MyCode.alert(exception.getMessage(), WantActivity.this);
								} else {
									displayMonets();
									setResult(RESULT_OK);
								}
							}
						});

					} else {
						// удалить
						final String FUNC_NAME = (type==0) ? getResources().getString(R.string.DelHave) 
								: getResources().getString(R.string.DelWant);
						// Removal sends only the coin id, the user's uid and the extra DeCode
						// parameter.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("idMonet", id_monet);
						params.put("UID", mAuth.getCurrentUser().getUid());
						params.put(getResources().getString(R.string.MyKey),                    
								DeCode.decode(getString(R.string.GarryKey), 
                                        DeCode.GetKey(getString(R.string.TrueKey),
                                                getString(R.string.default_web_client_id).substring(4,14))));    

						ParseCloud.callFunctionInBackground(FUNC_NAME, params,
								new FunctionCallback<List<ParseObject>>() {
							public void done(List<ParseObject> response, ParseException exception) {
								if (exception != null) {
					    			MyCode.alert(exception.getMessage(), WantActivity.this);
								} else {
									displayMonets();
									setResult(RESULT_OK);
								}
							}
						});
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.want_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The target screen depends on type and on how many entries the last fetch returned; any
		// other type opens nothing but still consumes the tap.
		case R.id.bestsdelka:
			if (type==0)
			{
				int size = DisplayMonet_list.size();
				// With 20 entries or fewer, the Best*Exchange screen opens; with 21 or more,
				// QueryShopActivity3 opens and receives type as well.
				if (size<=20)
				{
					Intent inte = new Intent(this, BestSwapExchangeActivity.class);
					inte.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
					inte.putExtra("an.osintsev.allcoinrus.size", size);
					startActivity(inte);
				}
				else
				{
					Intent inte = new Intent(this, QueryShopActivity3.class);
				    inte.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
				    inte.putExtra("an.osintsev.allcoinrus.size", size);
				    inte.putExtra("an.osintsev.allcoinrus.type", type);
				    startActivity(inte);
				}
			}
			if (type==1)
			{
				int size = DisplayMonet_list.size();
				if (size<=20)
				{
					Intent inte = new Intent(this, BestWantExchangeActivity.class);
					inte.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
					inte.putExtra("an.osintsev.allcoinrus.size", size);
					startActivity(inte);
				}
				else
				{
					Intent inte = new Intent(this, QueryShopActivity3.class);
					inte.putExtra("an.osintsev.allcoinrus.id_monet", id_monet);
					inte.putExtra("an.osintsev.allcoinrus.size", size);
					inte.putExtra("an.osintsev.allcoinrus.type", type);
					startActivity(inte);
				}
			}
			return true;
		case android.R.id.home:
			// back arrow in action bar clicked; close the screen
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	

	/**
	 * Shows a spinner that cannot be cancelled, calls the Get function that matches type with the
	 * coin id, then rebuilds the list, status and the button icon in the callback. Without a
	 * signed-in user it does nothing.
	 */
	private void displayMonets() {
		final String FUNC_NAME = (type==0) ? getResources().getString(R.string.GetHaveMonet) 
				: getResources().getString(R.string.GetWantMonet);
		if (mAuth.getCurrentUser() != null) {
			final ProgressDialog WaitingDialog = new ProgressDialog(WantActivity.this,R.style.MyAlertDialog);
			WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
			WaitingDialog.setCancelable(false);
			WaitingDialog.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("idMonet", id_monet);
			params.put(getResources().getString(R.string.MyKey),                    
					DeCode.decode(getString(R.string.GarryKey), 
                            DeCode.GetKey(getString(R.string.TrueKey),
                                    getString(R.string.default_web_client_id).substring(4,14))));    
			ParseCloud.callFunctionInBackground(FUNC_NAME, params,
					new FunctionCallback<List<ParseObject>>() {
				public void done(List<ParseObject> response, ParseException exception) {
					// The dialog is dismissed on both success and failure, before any other
					// handling.
					if (WaitingDialog != null && WaitingDialog.isShowing()) {
						WaitingDialog.dismiss();
					}
					if (exception != null) {
						//show the error
						MyCode.alert(exception.getMessage(), WantActivity.this);
						fab.setVisibility(View.INVISIBLE);
					} else if (response != null) {
						//update the UI
						DisplayMonet_list.clear();
						status = false;
						for (ParseObject object : response) {
							// Entries with no linked Certified_TO object are skipped and never
							// counted.
							if (object.getParseObject("Certified_TO")==null)
								continue;

							DisplayMonet message = new DisplayMonet();
							String value = object.getParseObject("Certified_TO").getString("displayname");
							// Null profile fields become "", which the adapter compares with "" to
							// choose the default photo.
							if (value == null) {  
								value = ""; 
							}
							message.messageUser = value;
							value = object.getParseObject("Certified_TO").getString("city");
							if (value == null) {  
								value = ""; 
							}
							message.messageCountry = value;
							value = object.getParseObject("Certified_TO").getString("img");
							if (value == null) {  
								value = ""; 
							}
							message.messageFoto = value;
							// The field name for the uid comes from a string resource, and a match
							// with the signed-in user sets status.
							value = object.getString(getResources().getString(R.string.UID));
							message.messageUid = value;
							if (value.equals(mAuth.getCurrentUser().getUid()))
								status = true;

							// A missing time is stored as 0, so that row shows the formatted epoch
							// start.
							Date date = object.getDate(getResources().getString(R.string.Time));
							if (date == null) {  
								message.messageTime = 0L;
							} else { 
								message.messageTime = date.getTime();
							}
							DisplayMonet_list.add(message);    
						}
						// The minus icon marks remove and the float icon marks add, matching the
						// branch the click handler will take.
						fab.setVisibility(View.VISIBLE);
						if (status)
						{
							fab.setImageResource(R.drawable.bminus);
						}
						else
						{
							fab.setImageResource(R.drawable.bfloat);
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}


	/**
	 * Reads the activity's list directly, so it must be told through notifyDataSetChanged after
	 * each rebuild.
	 */
	public class myAdapter extends BaseAdapter {

		private  LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return DisplayMonet_list.size();
		}

		@Override
		public final Object getItem(final int position) {
			return position;
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(final int position, final View view, 
				final ViewGroup parent) {
			View convertView = view;
			ViewHolderWant holder;
			// newest entries are shown first
			final int cur_position = getCount() - position - 1;
			if (view == null) {
				convertView = mLayoutInflater.inflate(R.layout.wanthave, null);
				holder = new ViewHolderWant();
				holder.messageText = (TextView)convertView.findViewById(R.id.message_text);
				holder.messageUser = (TextView)convertView.findViewById(R.id.message_user);
				holder.messageTime = (TextView)convertView.findViewById(R.id.message_time);
				holder.image = (ImageView)convertView.findViewById(R.id.fotouser);
				holder.liner = (LinearLayout)convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderWant)convertView.getTag();
			}
			// The listener is set again on each bind, so a recycled row opens the profile of its
			// current entry.
			holder.liner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();	
					intent.setClass(WantActivity.this, UserProfile.class);
					intent.putExtra("an.osintsev.allcoinrus.username", DisplayMonet_list.get(cur_position).messageUser);
					intent.putExtra("an.osintsev.allcoinrus.emailname", DisplayMonet_list.get(cur_position).messageEmail);
					intent.putExtra("an.osintsev.allcoinrus.foto", DisplayMonet_list.get(cur_position).messageFoto);
					intent.putExtra("an.osintsev.allcoinrus.Uid", DisplayMonet_list.get(cur_position).messageUid);
					startActivity(intent);	
				}
			});
			// The signed-in user's own row gets the Blue background, and every other row gets
			// MainFon.
			if (mAuth.getCurrentUser().getUid().equals(DisplayMonet_list.get(cur_position).messageUid))
			{
				holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
			}
			else
			{
				holder.liner.setBackgroundColor(getResources().getColor(R.color.MainFon));
			}
			// An empty photo URL cancels any pending Picasso load on the recycled view, so an
			// earlier photo cannot arrive late.
			if (!DisplayMonet_list.get(cur_position).messageFoto.equals(""))
				Picasso.get()
				.load(DisplayMonet_list.get(cur_position).messageFoto)
				.fit()
				.error(R.drawable.deffoto) 
				.transform(new CircularTransformation(0))  
				.into(holder.image);
			else {
				Picasso.get().cancelRequest(holder.image);
				holder.image.setImageResource(R.drawable.deffoto);
			}
			// The view named message_user shows the city, and message_text shows the display name.
			holder.messageUser.setText(DisplayMonet_list.get(cur_position).messageCountry);

			holder.messageText.setText(DisplayMonet_list.get(cur_position).messageUser);
			// The kk pattern gives hours 1 to 24, and the time comes from the stored milliseconds.
			holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)",
					DisplayMonet_list.get(cur_position).messageTime));
			return convertView;
		}
	}
}
