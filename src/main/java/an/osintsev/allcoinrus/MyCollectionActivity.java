/*
 * Shows a summary of the user's coin collection: counts per section, total coins owned, an
 * estimated total value and a count of rare coins. onCreate reads display and section preferences,
 * then for each enabled section calls fillstat and appends a line to the statistics text while
 * growing the shared QWhere filter. Once that filter is closed, it runs fillallmonet, fillprice
 * and fillraritet. Each of these opens the database, runs a query over monets joined to subgeneral
 * and general, fills a TextView and closes the database through CloseDB. Errors are caught and
 * shown as a Toast.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class MyCollectionActivity extends Activity {

	/**
	 * Set by each fill method and cleared by CloseDB, so no connection stays open between calls.
	 */
	private SQLiteDatabase database;
	private ExternalDbOpenHelper dbOpenHelper;
	private TextView nmonet, nprice, rmonet;
	/**
	 * SQL condition over general._id built in onCreate, e.g. (general._id=-1 or general._id=0 or
	 * general._id=11); it must be closed before the fill methods insert it.
	 */
	private String QWhere;
	String text;
	/**
	 * Output fields of fillstat, read by onCreate right after each call.
	 */
	int total = 0;
	int distinct = 0;
	int owned = 0;
	private SharedPreferences mSettings;
	/**
	 * Display filters loaded in onCreate; each one that is false adds a restriction to fillstat's
	 * queries.
	 */
	boolean b_dvor = true;
	boolean b_error = true;
	boolean b_rar = true;
	boolean b_check = false;
	/**
	 * Maps a section index (the index into the preference flags and R.array.razdel) to
	 * general._id; indices 6 and 7 map to 11 and 6, so the ids are not in index order.
	 */
	int mId[] = { 0, 1, 2, 3, 4, 5, 11, 6, 7, 8, 9, 10 };
	private TextView stat;
	// Обратимся к файлу настроек и получим путь к базе
	private int path = -1;
	SharedPreferences sp;

	/**
	 * Turns a catalog price string into a price for the given quality. The factor table depends on
	 * whether subgeneral is at least 80, quality 8 gives 0, and a quality with no branch keeps the
	 * price unchanged. Example: price 1000, quality 3, subgeneral 90 gives 1000*0.25 = 250.
	 */
	private String GetPrice(String s_price, int quality, int subgeneral,
			int id_moneta, int nominal) {
		double price = 0;

		// Returned before any parsing, so an empty price never reaches Integer.parseInt.
		if (s_price.equals("")) {
			return "0";
		}
				
		if (subgeneral >= 80) {
			if (quality == 1) {
				price = Integer.parseInt(s_price) * 0.06;
				s_price = Integer.toString((int) price);
			} else if (quality == 2) {
				price = Integer.parseInt(s_price) * 0.12;
				s_price = Integer.toString((int) price);
			} else if (quality == 3) {
				price = Integer.parseInt(s_price) * 0.25;
				s_price = Integer.toString((int) price);
			} else if (quality == 4) {
				price = Integer.parseInt(s_price) * 0.5;
				s_price = Integer.toString((int) price);
			} else if (quality == 5) {
				price = Integer.parseInt(s_price) * 0.75;
				s_price = Integer.toString((int) price);
			} else if (quality == 8) {
				s_price = "0";
			}
		} else {
			if (quality == 1) {
				price = Integer.parseInt(s_price) * 0.12;
				s_price = Integer.toString((int) price);
			} else if (quality == 2) {
				price = Integer.parseInt(s_price) * 0.25;
				s_price = Integer.toString((int) price);
			} else if (quality == 3) {
				price = Integer.parseInt(s_price) * 0.5;
				s_price = Integer.toString((int) price);
			} else if (quality == 5) {
				price = Integer.parseInt(s_price) * 1.3;
				s_price = Integer.toString((int) price);
			} else if (quality == 6) {
				price = Integer.parseInt(s_price) * 2;
				s_price = Integer.toString((int) price);
			} else if (quality == 7) {
				price = Integer.parseInt(s_price) * 2;
				s_price = Integer.toString((int) price);
			} else if (quality == 8) {
				s_price = "0";
			}
		}
		
		// Floors the result at nominal/100 using integer division: quality 8 with nominal 1000
		// turns "0" into "10". A price that is not an integer string throws NumberFormatException,
		// which fillprice's catch reports.
		if (Integer.parseInt(s_price)<nominal/100)
			s_price= Integer.toString(nominal/100);

		return s_price;
	}

	private void fillallmonet() {

		// Заполняем поле - сколько монет в коллекции

		String SQLQuery;

		try {
			// path comes from the mysettings preferences; 0 picks the two-argument helper
			// constructor, and every other value, including the default -1, picks the MODE_PRIVATE
			// one.
			if (path == 0) {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db");
			} else {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db", MODE_PRIVATE);
			}
			database = dbOpenHelper.openDataBase();

			SQLQuery = "select sum(monets.value),count(monets.value) from"
					+ " monets INNER JOIN subgeneral"
					+ " On monets.id_subgeneral = subgeneral._id"
					+ " INNER JOIN general"
					+ " On subgeneral.id_general = general._id" + " where "
					+ QWhere + " and monets.value>0";

			// The aggregate returns one row: the sum of value is the number of copies owned, the
			// count is the number of distinct coins with value above 0.
			Cursor cursor = database.rawQuery(SQLQuery, null);
			// These are locals, so the fillstat output fields are left untouched.
			int owned = 0;
			int distinct = 0;
			while (cursor.moveToNext()) {
				owned = cursor.getInt(0);
				distinct = cursor.getInt(1);
			}
			cursor.close();

			nmonet.setText("Монет в коллекции: " + Integer.toString(owned) + "("
					+ Integer.toString(distinct) + ")");

		} catch (Throwable ex) {
			Toast.makeText(this, "Ошибка при работе с базой: " + ex.toString(),
					Toast.LENGTH_LONG).show();
		}
		// Runs after the catch too, so the database is closed whether or not the query failed.
		CloseDB();
	}

	private void fillprice() {

		// Заполняем поле - общая стоимость

		double price = 0;
		String SQLQuery;
		Cursor cursor = null;
		try {
			if (path == 0) {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db");
			} else {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db", MODE_PRIVATE);
			}
			database = dbOpenHelper.openDataBase();

			// Rows with raritet 2 are left out here; fillraritet counts them separately.
			SQLQuery = "select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice from"
					+ " monets INNER JOIN subgeneral"
					+ " On monets.id_subgeneral = subgeneral._id"
					+ " INNER JOIN general"
					+ " On subgeneral.id_general = general._id"
					+ " where "
					+ QWhere
					+ "and monets.raritet<2 and monets.value>0";

			cursor = database.rawQuery(SQLQuery, null);

			String s_price;
			int nominal = 0;
			int id_subgeneral = 0;
			int quality = 0;
			int value = 0;
			String myprice="";
			int id_moneta=0;
			while (cursor.moveToNext()) {
				nominal = cursor.getInt(0);
				value = cursor.getInt(2);
				s_price = cursor.getString(1);
				id_subgeneral = cursor.getInt(3);
				quality = cursor.getInt(4);
				id_moneta=cursor.getInt(5);
				myprice = cursor.getString(6);
				// Each row's value is multiplied by its copy count. A personal price (myprice)
				// wins; otherwise the catalog price is adjusted by GetPrice; if the catalog price
				// is "0" and quality is not 8, nominal/100 is used instead. Example: nominal 500,
				// price "0", value 3 adds 3*500/100 = 15.
				if (myprice.equals("")) {
					if (!s_price.equals("0")) {

						s_price = GetPrice(s_price, quality, id_subgeneral,
								id_moneta,nominal);
						price += Float.parseFloat(s_price) * value;

					} else {
						if (quality != 8) {
							price += value * Float.parseFloat(cursor.getString(0)) / 100;
						}
					}
				} else {
					price += Float.parseFloat(myprice)*value;
				}

			}

			cursor.close();

			// Rounded half-up to one decimal for display, e.g. 7.25 shows as 7.3.
			BigDecimal tv = new BigDecimal(price);
			tv = tv.setScale(1, BigDecimal.ROUND_HALF_UP);

			nprice.setText("Общая стоимость: " + tv + " руб.");

		} catch (Throwable ex) {
			// Closed here as well, since an exception from parsing can leave the cursor open.
			if (cursor != null) cursor.close();
			Toast.makeText(this, "Ошибка при работе с базой: " + ex.toString(),
					Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	private void fillraritet() {

		// Заполняем поле - сколько редких монет в коллекции

		String SQLQuery;
		try {
			if (path == 0) {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db");
			} else {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db", MODE_PRIVATE);
			}
			database = dbOpenHelper.openDataBase();

			// Sums copies of rare coins (raritet 2), skipping quality 8.
			SQLQuery = "select sum(monets.value) from"
					+ " monets INNER JOIN subgeneral"
					+ " On monets.id_subgeneral = subgeneral._id"
					+ " INNER JOIN general"
					+ " On subgeneral.id_general = general._id" + " where "
					+ QWhere + " and monets.raritet=2 and monets.quality!=8";

			Cursor cursor = database.rawQuery(SQLQuery, null);
			int nr = 0;
			while (cursor.moveToNext()) {
				nr = cursor.getInt(0);
			}
			cursor.close();

			rmonet.setText("Раритетных монет: " + Integer.toString(nr));

			// The rare-coin line is hidden when the collection has none.
			if (nr == 0) {
				rmonet.setVisibility(View.GONE);
			} else {
				rmonet.setVisibility(View.VISIBLE);
			}

		} catch (Throwable ex) {
			Toast.makeText(this, "Ошибка при работе с базой: " + ex.toString(),
					Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	/**
	 * Leaves its results in the fields for onCreate to read at once: total is all coins of section m,
	 * owned the copies owned, distinct the distinct coins owned. If a query fails, the fields keep the
	 * previous section's numbers.
	 */
	private void fillstat(int m) {

		// Заполняем поле - сколько монет в определённом разделе в коллекции

		String SQLQuery;
		try {
			if (path == 0) {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db");
			} else {
				dbOpenHelper = new ExternalDbOpenHelper(this,
						"allcoins.db", MODE_PRIVATE);
			}
			database = dbOpenHelper.openDataBase();

			String dvors = "";
			String errors = "";
			String rars = "";
			String shows = "";
			// Each disabled preference narrows both queries below: pokaz=1 only when b_check is
			// false, show=0 when b_dvor is false, error coins kept only if owned when b_error is
			// false, raritet 2 excluded when b_rar is false.
			if (b_check == false) {
				shows = " and pokaz=1 ";
			}
			if (b_dvor == false) {
				dvors = " and monets.show=0 ";
			}
			if (b_error == false) {
				errors = " and (monets.error=0 or monets.value>0) ";
			}
			if (b_rar == false) {
				rars = " and monets.raritet!=2 ";
			}

			// The first query counts every catalog coin of the section under the same filters,
			// giving the total in "owned(distinct) / total".
			SQLQuery = "select count(monets.value) from"
					+ " monets INNER JOIN subgeneral"
					+ " On monets.id_subgeneral = subgeneral._id"
					+ " INNER JOIN general"
					+ " On subgeneral.id_general = general._id" + " where "
					+ "general._id=" + Integer.toString(mId[m]) + dvors + errors
					+ rars + shows;

			Cursor cursor = database.rawQuery(SQLQuery, null);
			while (cursor.moveToNext()) {
				total = cursor.getInt(0);

			}
			cursor.close();

			SQLQuery = "select sum(monets.value),count(monets.value) from"
					+ " monets INNER JOIN subgeneral"
					+ " On monets.id_subgeneral = subgeneral._id"
					+ " INNER JOIN general"
					+ " On subgeneral.id_general = general._id" + " where "
					+ "general._id=" + Integer.toString(mId[m])
					+ " and monets.value>0" + dvors + errors + rars + shows;

			cursor = database.rawQuery(SQLQuery, null);
			while (cursor.moveToNext()) {
				owned = cursor.getInt(0);
				distinct = cursor.getInt(1);
			}
			cursor.close();

		} catch (Throwable ex) {
			Toast.makeText(this, "Ошибка при работе с базой: " + ex.toString(),
					Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	/** Закрытие базы данных */
	public void CloseDB() {
		// Nulling both references makes repeated calls harmless and lets the next fill method
		// create fresh ones.
		if (database != null) {
			database.close();
			database = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

	public void onClick(View v) {

		// Ends the activity whatever view is passed in.
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);

		// Filter flags come from the default preferences; the database path comes from the
		// separate mysettings file.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
		b_error = sp
				.getBoolean(getString(R.string.APP_PREFERENCES_ERROR), true);
		b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
		b_check = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK),
				false);
		
		nmonet = (TextView) findViewById(R.id.textAllMonetColection);
		nprice = (TextView) findViewById(R.id.textAllPrice);
		rmonet = (TextView) findViewById(R.id.textRaritetMonet);
		mSettings = getSharedPreferences("mysettings", MODE_PRIVATE);
		// Must be read before any fill method, since they all choose the database helper by path.
		path = mSettings.getInt(
				this.getResources().getString(
						R.string.APP_PREFERENCES_BASE_PATH), -1);

		// One flag per section, in the same order as mId and R.array.razdel; all default to shown.
		boolean mB[] = {
				sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR1), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR2), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR3), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_USSRUB), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_PROB), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_MEST), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_GOSBANK), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_BANKROS), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_BANKROSUB),
						true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_RF), true),
				sp.getBoolean(getString(R.string.APP_PREFERENCES_RFUB), true) };

		stat = (TextView) findViewById(R.id.textstat);
		text = "\tПодробная статистика:\n\n";
		// Starts with an id term so each enabled section can be appended with " or "; with no
		// section enabled the filter is just (general._id=-1).
		QWhere = "(general._id=-1";
		for (int i = 0; i < 12; i++) {
			if (mB[i] == true) {


				QWhere += " or ";
				QWhere += "general._id=" + Integer.toString(mId[i]);
				// fillstat leaves owned, distinct and total in fields, which the next statement
				// reads before the next iteration overwrites them.
				fillstat(i);
				text += "- "
						+ getResources().getStringArray(R.array.razdel)[i]
						+ "  " + Integer.toString(owned) + "(" + Integer.toString(distinct)
						+ ")" + " / " + Integer.toString(total) + "\n";
			}
		}

		// Closes the parenthesis; the three calls below depend on QWhere being complete.
		QWhere += ")";
	

		fillallmonet();
		fillprice();
		fillraritet();

		stat.setText(text);

	}

}
