/*
 * Shows a grid of icon tiles, each of which opens another screen of the app or a web address taken
 * from string resources. onCreate sets the mBool flags, attaches myAdapter to the GridView and
 * sizes the columns. The adapter's getCount rebuilds listRazdel, the indices of enabled tiles into
 * the parallel arrays mThumbIds, mName and mId. getView and the click listener then map a grid
 * position through that list.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class MarketActivity extends AppCompatActivity {
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow arrives as android.R.id.home; it is handled like the back key,
		// and returning true marks the event consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (getCountRazdel());
		}

		/**
		 * Rebuilds listRazdel from scratch on every call, adding the index of each true flag in
		 * mBool. With the flags set in onCreate it returns 6 and the list becomes [0, 5, 6, 7, 8,
		 * 9]. getView, getString and the click listener read this list, so getCount must have run
		 * first; the GridView calls it while laying out. mBool must be at least as long as mName.
		 */
		public int getCountRazdel() {
			listRazdel = new ArrayList<Integer>();
			int count = 0;
			for (int i = 0; i < mName.length; i++)
				if (mBool[i]) {
					count++;
					listRazdel.add(i);
				}

			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Position 1 maps through listRazdel to index 5, so it returns mName[5].
		 */
		public String getString(int position) {
			return mName[listRazdel.get(position)];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.general_colection, null);
			}

			// Background and icon are set on every call, even for recycled views, so a reused view
			// never keeps another tile's image.
			convertView.setBackgroundResource(R.drawable.grid2);
			ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
			iv.setImageResource(mThumbIds[listRazdel.get(position)]);

			return convertView;
		}
	}

	private myAdapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.market_main);

		gridview = (GridView) findViewById(R.id.gvMain);
		String[] mallrazdel = getResources().getStringArray(R.array.razdel);

		// Shows tiles 0 and 5 to 9 and hides 1 to 4; getCountRazdel reads these flags whenever the
		// grid asks for its count.
		mBool[0] = true;
		mBool[1] = false;
		mBool[2] = false;
		mBool[3] = false;
		mBool[4] = false;
		mBool[5] = true;
		mBool[6] = true;
		mBool[7] = true;
		mBool[8] = true;
		mBool[9] = true;

		// The razdel string array must have at least 16 entries, or this throws
		// ArrayIndexOutOfBoundsException.
		setTitle(mallrazdel[15]);

		// The resource must parse as a float, or parseFloat throws NumberFormatException.
		dpi = Float.parseFloat(getResources().getString(R.string.dpi));

		mAdapter = new myAdapter(this);
		gridview.setAdapter(mAdapter);

		adjustGridView();
		gridview.setOnItemClickListener(gridviewOnItemClickListener);

	}

	private void adjustGridView() {
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridview.setNumColumns(GridView.AUTO_FIT);
		// Width in pixels is 170 divided by dpi, truncated: dpi 2.0 gives 85 px, the default 1.0
		// gives 170 px. AUTO_FIT fits as many columns as the width allows and stretches them to
		// fill.
		gridview.setColumnWidth((int) (170 / dpi));
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
	}

	private GridView gridview;
	float dpi = 1.0F;
	private Integer[] mThumbIds = { R.drawable.sergey, R.drawable.ural, R.drawable.shine, R.drawable.albo,
			R.drawable.coins_unc, R.drawable.mysixin, R.drawable.digger, R.drawable.anumis, R.drawable.meshok, R.drawable.reklama };

	String[] mName = { "Пётр", "http://ural-coins.ru", "shine", "Albo", "coins_unc", "В Поисках золота",
			"Седой Копатель - Hoary digger", "Anumis", "Мешок", "Реклама" };

	private ArrayList<Integer> listRazdel;
	int[] mId = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	final boolean[] mBool = new boolean[10];

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			// Each branch maps the position to its array index through listRazdel, and the
			// conditions don't overlap, so at most one runs. Indices below 4 open
			// ShowMarketActivity with mId of that index as the extra, 4 to 8 open an ACTION_VIEW
			// intent on a URL string resource, and 9 opens AboutFull2. For example, position 5
			// maps to index 9 and opens AboutFull2.
			if (listRazdel.get(position) < 4) {
				Intent intent = new Intent(MarketActivity.this, ShowMarketActivity.class);
				intent.putExtra("an.osintsev.allcoinrus.id_general", mId[listRazdel.get(position)]);
				startActivity(intent);
			}
			if (listRazdel.get(position) == 4) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.coins_unc)));

				startActivity(intent);
			}
			if (listRazdel.get(position) == 5) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.mysixin)));

				startActivity(intent);
			}
			if (listRazdel.get(position) == 6) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.digger)));

				startActivity(intent);
			}
			if (listRazdel.get(position) == 7) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.anumis)));

				startActivity(intent);
			}

			if (listRazdel.get(position) == 8) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.buyhttp2)));

				startActivity(intent);
			}
			if (listRazdel.get(position) == 9) {
				Intent intent = new Intent(MarketActivity.this, AboutFull2.class);
				startActivity(intent);
			}

		}
	};
}
