/*
 * Rewrites coin prices in the local database from a bundled list, then closes. onCreate reads the
 * price1 raw resource into my_price, one integer per line, and only then starts load_base. In the
 * background, load_base sets the price of row _id=i to the i-th value, all inside a single
 * transaction. On success onPostExecute records price version 19 in mysettings, and the progress
 * dialog is dismissed and the activity finishes whatever the result.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UpdatePriceActivity extends Activity {
	
	private SQLiteDatabase database;

	private ExternalDbOpenHelper dbOpenHelper;
	
	//путь к базам 0-внутренняя, 1-внешняя память
	private int path = -1;
	
	private ArrayList<Integer> my_price;
	
	private SharedPreferences mSettings;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // -1 is the default when nothing is stored, and it takes the three-argument helper branch
        // in doInBackground.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        
        my_price = new ArrayList<>();
        
        //считываем текст из фала ресурсов

		try {
			//откроем наш файл из ресурса
			BufferedReader in = new BufferedReader( new InputStreamReader(getResources().openRawResource(R.raw.price1)));		
			String str;
			
			while ((str = in.readLine()) != null) 
			{
				// Line order is the key: the first line is the price for _id 0, the second for _id
				// 1, and so on.
				my_price.add(Integer.parseInt(str));
			}
			
			in.close();
		} //конец чтения прайса
		
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.errpriceupdate), Toast.LENGTH_LONG).show();
			finish();
		} //конец FileNotFoundException
		catch (IOException e) {
			e.printStackTrace();
		} //конец IOException
        
        //обновляем прайс
		new load_base().execute();

    }

    private class load_base extends AsyncTask<Void, Integer, Boolean> {
		
		ProgressDialog WaitingDialog;

		@Override
		protected void onPreExecute() {

        // The dialog is indeterminate (last argument true) and is created only once per task.
        if(WaitingDialog == null)
        {
        	WaitingDialog = ProgressDialog.show(UpdatePriceActivity.this, 
        			  getResources().getString(R.string.updateprice),
        			  getResources().getString(R.string.createhead) , true);
        	
        }
		}
	    @Override
		protected Boolean doInBackground(Void... params) {
	    	
	    	try{
	    	
	    // Only path 0 uses the two-argument helper; -1, 1 or any other stored value uses the
	    // MODE_PRIVATE variant.
	    if(path == 0) dbOpenHelper = new ExternalDbOpenHelper(UpdatePriceActivity.this,"allcoins.db");
		else dbOpenHelper = new ExternalDbOpenHelper(UpdatePriceActivity.this,"allcoins.db",Context.MODE_PRIVATE);
		
		database = dbOpenHelper.openDataBase();

		if(database != null)
		{
		
    		try {
    			// One transaction: endTransaction in finally commits only if
    			// setTransactionSuccessful was reached, so a failing statement rolls back all
    			// earlier updates.
    			database.beginTransaction();

    			//сделаем обновление цен
        		for(int i=0; i<my_price.size(); i++)
        		{
        		 // Example: my_price.get(2) = 150 builds update monets set price=150 WHERE _id=2;
        		 // the values are ints, so no quoting is needed.
        		 String sql = "update monets set "
        		  	+"price="+Integer.toString(my_price.get(i))
        		  	+" WHERE _id="+ Integer.toString(i);
        		 
        			database.execSQL(sql);
        			publishProgress(i+1);
        		}  
        		
    			database.setTransactionSuccessful();
    		} finally {
    			database.endTransaction();
        		if (database != null)
        		database.close();
        		if (dbOpenHelper != null)
        		dbOpenHelper.close();
    		}
    		
		}
	    	}
	    	catch(final Throwable e) {
	    		// doInBackground runs off the main thread, so the toast is posted with
	    		// runOnUiThread.
	    		runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(UpdatePriceActivity.this,  getResources().getString(R.string.errordb)+e.toString(), Toast.LENGTH_LONG).show();
					}
				});
	    		// no success message, and the price version stays for another try
	    		return false;
			} //end catch

	    	//покажем сообщение об обновлении
	        
	        runOnUiThread(new Runnable() {
	            public void run() {
	                Toast.makeText(UpdatePriceActivity.this, R.string.msg_updateprice, Toast.LENGTH_LONG).show();
	            }
	        });
	        
	        	
			return true;
			   
	
		}//doInBackground
		
   


		@Override
        protected void onPostExecute(Boolean result) {
         // устанавливаем новую версию
        	if (result) {
        	SharedPreferences.Editor editor = mSettings.edit();
        	editor.putInt("priceupdate", 19);
        	// commit writes synchronously, so the new version is stored before finish runs below.
        	editor.commit();
        	}

        	if (WaitingDialog != null && WaitingDialog.isShowing()) {
        		WaitingDialog.dismiss();
        		WaitingDialog = null;
        	}
        	
        	//закрываем активити
        	finish();
        	
		}
	}
}
