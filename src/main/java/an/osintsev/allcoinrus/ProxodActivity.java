/*
 * Shows the recorded auction sales for one coin. onCreate picks a raw JSON resource from the
 * id_general extra, reads the array keyed "id_coins" plus the id_monet extra, and turns each entry
 * into a ProxodList record. SetAds then builds mData, a list of (view type, index) pairs that
 * ProxodRecycler uses as its row map: type 0 points into ProxodList_list, and type 1 with index -1
 * marks an ad slot. The adapter holds the same lists and nativeView1 by reference, so a later
 * change only shows after notifyData. Tapping the auction text of a row opens that sale's link
 * through onItemClick.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxodActivity extends AppCompatActivity
		implements ProxodRecycler.ItemClickListener {

	/**
	 * Selects which "id_coins<N>" array is read from the JSON; stays -1 when the extra is missing.
	 */
	private int id_monet = -1;
	/**
	 * Chooses the raw JSON resource in onCreate: 6 and 7 share one file, and 5 or any unlisted
	 * value gives -1 and an empty list.
	 */
	private int id_general = -1;
	private int json_file = -1;
	/**
	 * When true, SetAds adds no ad rows and onCreate skips the ad loader setup; despite the name
	 * it is first set to the opposite of the online check.
	 */
	private boolean internet = false;
	ProxodRecycler adapter;
	/**
	 * Counts failed ad loads; the listener only acts on the first three failures.
	 */
	private Integer adErrors = 0;
	private ArrayList<ProxodList> ProxodList_list = new ArrayList<ProxodList>();
	/**
	 * Row map shared with the adapter: first is the view type (0 sale, 1 ad), second is an index
	 * into ProxodList_list, or -1 for an ad.
	 */
	private List<Pair<Integer, Integer>> mData = new ArrayList<>();

	/**
	 * Ad unit id picked at random in onCreate; empty until then.
	 */
	private String native_proxod = "";
	private Random random = new Random();
	/**
	 * Loaded ad, set by ProxodAdRunnable; while null, ad rows show the progress animation instead
	 * of a banner.
	 */
	NativeAd nativeView1 = null;
	private NativeAdLoader mNativeAdLoader;
	private final NativeAdLoadListener mNativeAdLoadListener = new NativeAdLoadListener() {
		@Override
		public void onAdLoaded(NativeAd nativeAd) {
		}

		@Override
		public void onAdFailedToLoad(AdRequestError error) {
			// Each of the first three failures builds a request configuration for native_proxod
			// and increments adErrors.
			if (adErrors < 3) {
				final NativeAdRequestConfiguration nativeAdRequestConfiguration = new NativeAdRequestConfiguration.Builder(native_proxod)
						.setShouldLoadImagesAutomatically(true)
						.build();
				adErrors = adErrors +1;
			}
		}
	};
	/**
	 * Rebuilds mData from scratch on every call. With ads on and 10 records, cicl is 3, so the
	 * rows are sales 0 to 3, the ad, then sales 4 to 9, 11 rows in all. With 20 records cicl is 5,
	 * so the ad follows the sixth sale. Under 4 records the ad goes last, so an empty list with
	 * ads on yields only the ad row. With internet true there is exactly one row per record.
	 */
	private void SetAds() {
		int lenghtproxod = ProxodList_list.size();
		mData.clear();
		// Record count below which the ad comes after the fourth sale rather than the sixth.
		int cicl_early = 13;
		int cicl_end = 5;
		if (lenghtproxod >= 4) {
			if (!internet) {
				int cicl = lenghtproxod < cicl_early ? 3 : cicl_end;
				for (int i = 0; i < ProxodList_list.size(); i++) {
					mData.add(new Pair<>(0, i));
					// Matching i inserts the ad right after record cicl, at row cicl + 1.
					if (i==cicl){
						mData.add(new Pair<>(1, -1));
					}
				}
			} else {
				for (int i = 0; i < ProxodList_list.size(); i++) {
					mData.add(new Pair<>(0, i));
 				}
			}
		}else{
			for (int i = 0; i < ProxodList_list.size(); i++) {
				mData.add(new Pair<>(0, i));
			}
			if (!internet) {
				mData.add(new Pair<>(1, -1));
			}
		}

	}
	/**
	 * Depends on native_proxod having been chosen, which onCreate does just before calling this.
	 */
	private void createNativeAdLoader() {
		final NativeAdRequestConfiguration nativeAdRequestConfiguration = new NativeAdRequestConfiguration.Builder(native_proxod)
				.setShouldLoadImagesAutomatically(true)
				.build();
		mNativeAdLoader = new NativeAdLoader(this);
	}

   /**
    * The null check covers calls that arrive before onCreate has created the adapter.
    */
   final synchronized void notifyData() {
	  if (adapter != null) adapter.notifyDataSetChanged();
   }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The up button enabled here is handled in onOptionsItemSelected, which goes back.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.ayk);
		id_monet = getIntent().getIntExtra("an.osintsev.allcoinrus.id_monet",
				-1);

		id_general = getIntent().getIntExtra("an.osintsev.allcoinrus.id_general",
				-1);
		String name_monet = getIntent().getStringExtra("an.osintsev.allcoinrus.name_monet");
		setTitle(name_monet);

		switch(id_general) {
			case 0: json_file = R.raw.data0; break;
			case 1: json_file = R.raw.data1; break;
			case 2: json_file = R.raw.data2; break;
			case 3: json_file = R.raw.data3; break;
			case 4: json_file = R.raw.data4; break;
			case 6: json_file = R.raw.data67; break;
			case 7: json_file = R.raw.data67; break;
			case 8: json_file = R.raw.data8; break;
			case 9: json_file = R.raw.data9; break;
			case 10: json_file = R.raw.data10; break;
			default: json_file = -1;
		}

		internet = !MyCode.isNetworkOnline(this);

		SharedPreferences sharedPref = this.getSharedPreferences(
				"mysettings", MODE_PRIVATE);
		sharedPref.getBoolean("typemozg", false);
		// ads are always switched off, whatever the setting says
		internet = true;


		ProxodList pp;
		ProxodList_list.clear();
		// Without a data file the list stays empty, and SetAds yields zero rows, or one ad row.
		if (json_file != -1) {


			// Reads the whole resource as UTF-8 text into a string, 1024 chars at a time; on an IO
			// error a toast shows and parsing gets whatever was read so far.
			InputStream is = getResources().openRawResource(json_file);
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			} finally {
				try {
					// Closing happens in finally, so the stream is released even if reading
					// throws.
					is.close();
				} catch (IOException e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			String jsonString = writer.toString();

			JSONObject jobj_inp=null;
			try {
				jobj_inp = new JSONObject(jsonString);
				// For id_monet 12 the key is "id_coins12". A missing key throws JSONException,
				// which the catch below turns into a toast with an empty list.
				JSONArray jArray_my_name = jobj_inp.getJSONArray("id_coins" + Integer.toString(id_monet));
				for(int i=0;i<jArray_my_name.length();i++){
					pp = new ProxodList();

					// Each entry is an array: [0] link, [1] array of lot lines, [2] date, [3] VF
					// text, [4] price.
					JSONArray j_sebst = jArray_my_name.getJSONArray(i);
					pp.http = j_sebst.getString(0);
					pp.date = j_sebst.getString(2);
					pp.VF = j_sebst.getString(3);
					pp.price = j_sebst.getString(4);
					pp.auk = "";
					pp.lot = "";
					JSONArray j_lots = j_sebst.getJSONArray(1);
					for (int j=0;j<j_lots.length();j++){
						String lot = j_lots.getString(j);
						// The last line of a lot array with more than one line becomes the auction
						// name if it contains "Аукцион:"; otherwise it is appended to the lot. For
						// ["a", "b", "Аукцион: X"] lot becomes "a\nb\n" and auk becomes "Аукцион:
						// X". A one-line array always goes to lot, even with the marker.
						if((j == j_lots.length()-1)&&(j>0)){
							if (lot.contains("Аукцион:")) {
								pp.auk = lot;
							}else{
								pp.lot = pp.lot + lot;
								if (j < j_lots.length()-1)
								pp.lot = pp.lot + "\n";
							}
						}else {
							pp.lot = pp.lot + lot;
							if (j < j_lots.length()-1)
							pp.lot = pp.lot + "\n";
						}
					}
					ProxodList_list.add(pp);

				}

			} catch (JSONException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		SetAds();
		RecyclerView reciclerView = findViewById(R.id.recyclerViewauk);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		reciclerView.setLayoutManager(layoutManager);
		DividerItemDecoration divider = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
		reciclerView.addItemDecoration(divider);
		// nativeView1 is still null here; the adapter gets the ad later through SetNative1.
		adapter = new ProxodRecycler(this, ProxodList_list, this, mData, nativeView1);
		adapter.setClickListener(this);
		reciclerView.setAdapter(adapter);
		if (!internet) {
			// nextInt(100) gives 0 to 99, so if easy_show were 30, the 70 values from 30 to 99
			// would pick native_easy.
			boolean 	if_easy = random.nextInt(100) >= this.getResources().getInteger(R.integer.easy_show);
			if (if_easy) {
				native_proxod = getString(R.string.native_easy);
			} else {
				native_proxod = getString(R.string.native_proxod);
			}
			createNativeAdLoader();
		}
		notifyData();
}


	@Override
	public void onItemClick(View view, int position) {
		// Only sale rows register the click listener, so second is a record index here. The range
		// check also rejects a NO_POSITION value of -1.
		if (mData.size()> position && position>=0) {
			int id = mData.get(position).second;
			if (ProxodList_list.size()>id) {
				// A link opens only if it is non-empty and the tapped view is the auction text.
				if (!ProxodList_list.get(id).http.equals("") && view.getId() == R.id.item_ayk) {
					String url_for_open = ProxodList_list.get(id).http;
					// Adds a partner parameter for the two hosts checked: one host gets it
					// starting with "?", the other appended with "&".
					if (url_for_open.contains("anumis.ru")) {
						url_for_open = url_for_open + "?partner=YOUR_PARTNER_ID";
					}
					if (url_for_open.contains("meshok.net")) {
						url_for_open = url_for_open + "&partner=YOUR_PARTNER_ID";
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url_for_open));
					startActivity(i);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item acts like the back key. Every other item goes to the default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
