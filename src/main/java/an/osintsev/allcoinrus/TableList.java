/*
 * Shows a fixed list of coin tables, each row pairing a name from the colectiontable string array
 * with a year range from mDate, and opens TableActivity for the tapped row with the matching id
 * from mId. onCreate sets the mozg flag before the adapter is built. The click listener and the
 * adapter's getView both read that flag, and while it is false they grey out and block every row
 * except positions 0, 1, 2 and 7. The action bar's Up button closes the screen, and a menu item
 * opens SettingTableActivity.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class TableList extends AppCompatActivity {

	private ListView gridview;

	/**
	 * Unlock flag: when false, only rows 0, 1, 2 and 7 can be opened; it is set once in onCreate
	 * before any row is drawn or clicked.
	 */
	boolean mozg = false;
	
	private myAdapter mAdapter;

	private SharedPreferences mSettings;
	
	/**
	 * Year ranges shown under each table name, indexed by list position; it needs at least as many
	 * entries as colectiontable, or getView goes out of range.
	 */
	String[] mDate={"1921-1923","1924-1931","1931-1957","1961-1991","1991-1992","1992-1993","1997-2025",
	"1965-1991","1991-1996","1997-2025"};
	
	/**
	 * Table ids sent to TableActivity, indexed by list position, so row order and table id differ:
	 * row 3 opens id 3, row 4 opens id 6, and row 7 opens id 4.
	 */
	int[] mId={0,1,2,3,6,7,9,4,8,10};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
		setContentView(R.layout.table_main);

		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		//режим доступа к  сервису таблиц
		boolean add_no_flag = mSettings.getBoolean("typemozg", false);

		// Forced to true, so the stored value read above does not decide the branch and mozg ends
		// up true.
		add_no_flag = true;
		
		if(!add_no_flag)
		{
			int OldDay = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
			
			int OldMonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
			
			Calendar calendar = Calendar.getInstance();
			
			Integer day = calendar.get(Calendar.WEEK_OF_YEAR);
			
			Integer month = calendar.get(Calendar.DAY_OF_MONTH);
			
			if(day == OldMonth && month == OldDay) mozg = true;
		}
		//если же наш апп для всех
		else mozg = true;
		
		gridview = (ListView) findViewById(R.id.listTable);
		
		mAdapter = new myAdapter(this); 

		gridview.setAdapter(mAdapter);

		gridview.setOnItemClickListener(gridviewOnItemClickListener);
		
		String[] mand = getResources().getStringArray(R.array.razdel);
		
		// The title comes from entry 13 of the razdel array, which therefore needs at least 14
		// entries.
		this.setTitle(mand[13]);
    }

    
	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// Locked rows only show the full-version toast; these position checks must stay in
			// step with those in getView so that grey rows and blocked rows match.
			if(!mozg && position != 0 && position != 1 && position != 2 && position != 7)	Toast.makeText(TableList.this, getResources().getString(R.string.msg_fullver), Toast.LENGTH_LONG).show();
				
			else
			{
				Intent intent = new Intent(TableList.this, TableActivity.class);
				// The extra key must match what TableActivity reads; the value is mId[position],
				// not the position itself.
				intent.putExtra("an.osintsev.allcoinrus.Collection.id_general", mId[position]);
				startActivity(intent);
			}
			
			
		}
	};

	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count is the length of colectiontable, read again from resources on each call.
			return getResources().getStringArray(R.array.colectiontable).length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public String getString(int position){
			return getResources().getStringArray(R.array.colectiontable)[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Row views are recycled, so the text and both colours are set on every call, not only
			// when a view is inflated.
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.table_colection, null);
			}
			
			//имя таблицы
			TextView nametable = (TextView) v.findViewById(R.id.nameTable);
			
			nametable.setText(getResources().getStringArray(R.array.colectiontable)[position]);

			//год описания таблицы
			TextView yeartable = (TextView) v.findViewById(R.id.yearTable);
			
			yeartable.setText(mDate[position]);

			// Locked rows take the table_enabled colour and open rows take MainText; both branches
			// set both views so a recycled row never keeps the old colour.
			if(!mozg && position != 0 && position != 1 && position != 2 && position != 7)
			{
				nametable.setTextColor(getResources().getColor(R.color.table_enabled));
				yeartable.setTextColor(getResources().getColor(R.color.table_enabled));	
			}
			else
			{
				nametable.setTextColor(getResources().getColor(R.color.MainText));
				yeartable.setTextColor(getResources().getColor(R.color.MainText));				
			}
			
			return v;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.table, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;  
        case R.id.set2:
	        // идем в настройки
	        	startActivityForResult(new Intent(this, SettingTableActivity.class), 0);
        	break;
           default:
               return super.onOptionsItemSelected(item);
        }

        // Returning true marks home and set2 as handled; any other id is answered by the
        // superclass above.
        return true;

	}
}
