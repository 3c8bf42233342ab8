/*
 * The list type, user id, name and photo come from the intent and fill the header. A background
 * cloud call, named by a string resource chosen by type, loads the list. Each returned object is
 * copied into a HaveUser in list, which myAdapter renders. When the shown user is the signed-in
 * one, a confirmed row tap calls the matching delete function. Success sets RESULT_OK and reloads
 * through displayMonets. Every request also carries key() under the parameter named by
 * R.string.MyKey.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's have list (type 0) or want list (type 1), opened from UserProfile. On one's own
 * list a row tap removes the coin (DelHave / DelWant) and the screen returns RESULT_OK.
 */
public class WantUserActivity extends AppCompatActivity {

	/**
	 * The type chooses both pairs of cloud functions and the row icon (give for 0, take for 1).
	 */
	private int type = 0;// 0 - есть у пользователя, 1 - ищет
	/**
	 * Beyond the requests, this id is compared with the signed-in uid to decide whether rows can
	 * be deleted.
	 */
	private String uID = "";
	/**
	 * Rebuilt on each successful load; the adapter reads it directly, so it must change only on
	 * the main thread before notifyDataSetChanged.
	 */
	private ArrayList<HaveUser> list = new ArrayList<HaveUser>();
	private myAdapter mAdapter;
	private TextView t_dosearch;
	private FirebaseAuth mAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.want_user);

		// A missing extra means type 0, the have list.
		type = getIntent().getIntExtra("an.osintsev.allcoinrus.type", 0);
		uID = getIntent().getStringExtra("an.osintsev.allcoinrus.uID");
		String nameuser = getIntent().getStringExtra("an.osintsev.allcoinrus.nameuser");
		String foto = getIntent().getStringExtra("an.osintsev.allcoinrus.fotouser");
		// An absent name becomes an empty string, so the title and header never read "null".
		if (nameuser == null) nameuser = "";

		setTitle(nameuser + ": " + getResources().getString(type == 0 ? R.string.exch_haveuser : R.string.exch_wantuser));
		((TextView) findViewById(R.id.message_text)).setText(nameuser);
		ImageView fotouser = findViewById(R.id.fotouser);
		// An empty or missing photo address falls back to the deffoto drawable, which is also the
		// error image for a failed load.
		if (foto != null && !foto.equals(""))
			Picasso.get().load(foto).error(R.drawable.deffoto).fit().transform(new CircularTransformation(0)).into(fotouser);
		else
			fotouser.setImageResource(R.drawable.deffoto);
		t_dosearch = findViewById(R.id.dosearch);

		mAuth = FirebaseAuth.getInstance();
		// Without a signed-in user or a target uid, the screen closes before the adapter exists.
		// The return keeps displayMonets from running.
		if (mAuth.getCurrentUser() == null || uID == null) {
			finish();
			return;
		}
		mAdapter = new myAdapter(this);
		((ListView) findViewById(R.id.list_of_want)).setAdapter(mAdapter);
		displayMonets();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Derived from string resources exactly as MyCode.Key is.
	 */
	private String key() {
		return DeCode.decode(getString(R.string.GarryKey),
				DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14)));
	}

	/**
	 * A failed call shows the error and keeps the previous rows. A null response with no error
	 * changes nothing.
	 */
	private void displayMonets() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UID", uID);
		params.put(getResources().getString(R.string.MyKey), key());
		ParseCloud.callFunctionInBackground(getResources().getString(type == 0 ? R.string.GetHaveUser : R.string.GetWantUser), params,
				new FunctionCallback<List<ParseObject>>() {
			public void done(List<ParseObject> response, ParseException exception) {
				if (exception != null) {
					MyCode.alert(exception.getMessage(), WantUserActivity.this);
				} else if (response != null) {
					list.clear();
					for (ParseObject object : response) {
						HaveUser monet = new HaveUser();
						// The coin id field is named by a string resource, while the other fields
						// use literal names.
						monet.idMonet = object.getInt(getResources().getString(R.string.idMonet));
						monet.NameMonet = object.getString("NameMonet");
						monet.YearMint = object.getString("YearMint");
						monet.Razdel = object.getString("Razdel");
						monet.Pic = object.getString("Pic");
						// The price is read as a double and stored as a float.
						monet.price = (float) object.getDouble("Price");
						list.add(monet);
					}
					// Shows the row count after the msg_dosearch text.
					t_dosearch.setText(getResources().getString(R.string.msg_dosearch) + list.size());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The response is ignored. On success RESULT_OK tells the caller the list changed, and a full
	 * reload removes the row.
	 */
	private void delMonet(int idMonet) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("idMonet", idMonet);
		params.put("UID", uID);
		params.put(getResources().getString(R.string.MyKey), key());
		ParseCloud.callFunctionInBackground(getResources().getString(type == 0 ? R.string.DelHave : R.string.DelWant), params,
				new FunctionCallback<List<ParseObject>>() {
			public void done(List<ParseObject> response, ParseException exception) {
				if (exception != null) {
					MyCode.alert(exception.getMessage(), WantUserActivity.this);
				} else {
					setResult(RESULT_OK);
					displayMonets();
				}
			}
		});
	}

	/**
	 * getItem returns the position, not the HaveUser; callers use list directly.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Views are reused, so every field below is set again on each call.
			if (view == null) view = mLayoutInflater.inflate(R.layout.userchange, null);
			// The price is rounded half up to whole units, so 149.5 shows as "150". Zero or below
			// shows blank.
			final HaveUser monet = list.get(position);
			((TextView) view.findViewById(R.id.info_name)).setText(monet.NameMonet);
			((TextView) view.findViewById(R.id.info_year)).setText(monet.YearMint);
			((TextView) view.findViewById(R.id.info_razdel)).setText(monet.Razdel);
			((TextView) view.findViewById(R.id.info_price)).setText(monet.price > 0
					? new BigDecimal(monet.price).setScale(0, BigDecimal.ROUND_HALF_UP).toString() : "");
			// The shared userchange layout has stock and checkbox views this screen never uses.
			view.findViewById(R.id.info_nal).setVisibility(View.GONE);
			view.findViewById(R.id.checkMonet).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.statusex)).setImageResource(type == 0 ? R.drawable.give : R.drawable.take);
			ImageView iv = view.findViewById(R.id.fotomonet);
			// Pic names a GIF in the app's assets folder. A null or empty name uses defmonet.
			if (monet.Pic != null && !monet.Pic.equals(""))
				Picasso.get().load("file:///android_asset/" + monet.Pic + ".gif").error(R.drawable.defmonet).into(iv);
			else
				iv.setImageResource(R.drawable.defmonet);
			// свой список: нажатие удаляет монету
			if (uID.equals(mAuth.getCurrentUser().getUid())) {
				// Deletion needs confirmation, and the dialog names the coin.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(WantUserActivity.this, R.style.MyAlertDialog)
								.setMessage(getResources().getString(R.string.msg_del) + "\n" + monet.NameMonet)
								.setNegativeButton(android.R.string.no, null)
								.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										delMonet(monet.idMonet);
									}
								}).create().show();
					}
				});
			} else {
				// Rows on another user's list do nothing when tapped.
				view.setOnClickListener(null);
			}
			return view;
		}
	}
}
