/*
 * Backs up and restores the user-edited fields of the coin table monets (count, quality, comment,
 * price and link) through one text file at the root of the linked Dropbox account. Saving runs
 * copydataout to fill five parallel lists from SQLite, then writeFileSD writes them as five lines
 * per row. Loading runs readFileSD to refill the same lists from the file, then copydatain writes
 * them back on a worker thread. That thread reports progress to the UI through a Handler, and
 * bLoad makes Back do nothing while it runs. The Load, Save, Connect and Destroy buttons are
 * enabled according to whether an account is linked.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileStatus;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SaveDrop extends Activity {

	/**
	 * Created in onCreate and used by every Dropbox action; its linked account decides which
	 * buttons are usable.
	 */
	private DbxAccountManager mDbxAcctMgr;
	private Button Load,Connect,Destroy,Save;
	/**
	 * Parallel lists: index i in each list describes the same table row, filled either from the
	 * database or from the backup file.
	 */
	private ArrayList<Integer> my_count;
	private ArrayList<Integer> my_quality;
	private ArrayList<String> my_comment;
	private ArrayList<String> my_price;
	private ArrayList<String> my_http;

	
	/**
	 * Request code passed to startLink and matched again in onActivityResult.
	 */
	static final int REQUEST_LINK_TO_DBX = 0;
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	ProgressBar myProgressBar;
	int myProgress = 0;
	/**
	 * Single backup file name at the Dropbox root, shared by save and load.
	 */
	final String FILENAME_SD = "datacollection";
	/**
	 * True from the start of copydatain until its worker finishes; onBackPressed checks it.
	 */
	boolean bLoad=false;
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	private static final String DB_NAME = "allcoins.db";
	/**
	 * Storage choice read from preferences: 0 selects the two-argument helper constructor; any
	 * other value, including the default -1, adds MODE_PRIVATE.
	 */
	private int path = -1;
	boolean coment=true;
	boolean priceedite=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedrop);
		setTitle("DropBox");
		path = getSharedPreferences("mysettings", MODE_PRIVATE).getInt(getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		myProgressBar = (ProgressBar) findViewById(R.id.progressSave);
		myProgressBar.setVisibility(View.GONE);
		bLoad=false;
		Save = (Button)findViewById(R.id.butSaveDrop);
		Load = (Button)findViewById(R.id.butLoadDrop);
		Connect = (Button)findViewById(R.id.buttonConnectDrop);
		Destroy = (Button)findViewById(R.id.buttonDestroyDrop);
		//Создаем подключение к DropBox
		mDbxAcctMgr=DbxAccountManager.getInstance(getApplicationContext(), APP_KEY, APP_SECRET);
	}
		
		public void onClickSave(View v){
			new AlertDialog.Builder(this).setTitle(
				"Резервное копирование коллекции")
				.setMessage(
					"Сохранить коллекцию в DropBox?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							writeFileSD();
					}
				}).create().show();
			}

		public void onClickNewLoad(View v){
			new AlertDialog.Builder(this).setTitle(
					"Резервное копирование коллекции")
					.setMessage(
							"Вы действительно хотите загрузить коллекцию из DropBox? Текущая коллекция будет изменена.")
							.setNegativeButton(android.R.string.no, null)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									readFileSD();

								}
							}).create().show();
					}

		public void ClickClose(View v){finish();}

		public void onClickConnect(View v){
			// The outcome comes back to onActivityResult with REQUEST_LINK_TO_DBX.
			mDbxAcctMgr.startLink(SaveDrop.this, REQUEST_LINK_TO_DBX);
			}


		public void onClickDestroy(View v){
			
			mDbxAcctMgr.unlink();
			showUnlinkedView();
			}

	   @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Other request codes go to the superclass unchanged.
	        if (requestCode == REQUEST_LINK_TO_DBX) {
	            if (resultCode == Activity.RESULT_OK) 
	            {
	            	showLinkedView();
	            } else 
	            {
	                Toast.makeText(this, "Соединиться не получилось или пользователь отменил операцию", Toast.LENGTH_LONG).show();
	            }
	        } else 
	        {
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	    }

	/**
	 * Load, Save and Destroy need a linked account; Connect is only useful without one.
	 */
	private void showLinkedView() {
		Load.setEnabled(true);
		Save.setEnabled(true);
		Connect.setEnabled(false);
		Destroy.setEnabled(true);
		}

	private void showUnlinkedView() {
		Load.setEnabled(false);
		Save.setEnabled(false);
		Connect.setEnabled(true);
		Destroy.setEnabled(false);
	}

	void writeFileSD() {
		copydataout();
		// Null when copydataout caught an SQLException, or when no database opened and no earlier
		// call filled the lists; no file is touched then.
		if (my_count==null) return;
		try {
			DbxPath backupPath = new DbxPath(DbxPath.ROOT, FILENAME_SD);
		    DbxFileSystem dbxFs=DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
		    DbxFile backupFile;
		    // An existing backup is opened rather than created, so each save goes to the same
		    // path.
		    if (!dbxFs.exists(backupPath))
		    {
		    	backupFile = dbxFs.create(backupPath);
		    }
		    else
		        {
		    	backupFile = dbxFs.open(backupPath);
		        }
			try {
				DbxFileStatus status=backupFile.getSyncStatus();
			    if (!status.isCached) {
			      backupFile.addListener(new DbxFile.Listener(){

			        public void onFileChange(DbxFile file) {
			        }
			        
			      });
			    }
		    // Format is five CRLF-terminated lines per row in the order count, quality, comment,
		    // price, link, which readFileSD reads back in the same order. A null price or link
		    // becomes the text null through string concatenation, so two rows give ten lines.
		    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(backupFile.getWriteStream()));
			for (int i = 0; i < my_count.size(); i++) {
				bw.write(my_count.get(i).toString()+"\r\n");
				bw.write(my_quality.get(i).toString()+"\r\n");
				bw.write(my_comment.get(i)+"\r\n");
				bw.write(my_price.get(i)+"\r\n");
				bw.write(my_http.get(i)+"\r\n");
			}
			bw.close();
			}
			finally {
				// Closes the Dropbox file even when writing throws.
				backupFile.close();
			}
		}catch (IOException e) {
            Toast.makeText(this, "Dropbox Ошибка: "+e, Toast.LENGTH_LONG).show();
            return;
        }
		Toast.makeText(this, "Резервное копирование в DropBox завершенно", Toast.LENGTH_LONG).show();
	}
	void copydataout (){
		Cursor cursor;
		String myquery,comment;
		try {
			dbOpenHelper = path == 0 ? new ExternalDbOpenHelper(this, DB_NAME) : new ExternalDbOpenHelper(this, DB_NAME, MODE_PRIVATE);
			database = dbOpenHelper.openDataBase();
			if (database != null){
			my_count=new ArrayList<Integer>();
			my_quality=new ArrayList<Integer>();
			my_comment=new ArrayList<String>();
			my_price=new ArrayList<String>();
			my_http=new ArrayList<String>();
			// Ordering by _id keeps list index order equal to id order, which copydatain relies on
			// when it updates _id=v.
			myquery = "SELECT value,quality,coment,myprice,myhttp from monets ORDER BY _id ASC";
			cursor = database.rawQuery(myquery, null);
			while (cursor.moveToNext()){
				my_count.add(cursor.getInt(cursor.getColumnIndex("value")));
				my_quality.add(cursor.getInt(cursor.getColumnIndex("quality")));
				comment=cursor.getString(cursor.getColumnIndex("coment"));
				// A null comment is stored as an empty string, so it is never written as null.
				if (comment!=null){my_comment.add(comment);}
				else {my_comment.add("");}
				my_price.add(cursor.getString(cursor.getColumnIndex("myprice")));
				my_http.add(cursor.getString(cursor.getColumnIndex("myhttp")));
			}
			// Cursor and database are closed only on the success path.
			cursor.close();
			if (database != null)database.close();
			if (dbOpenHelper != null)dbOpenHelper.close();
			}

		} catch (SQLException e) {
			Log.e(getClass().toString(), "Error while checking db");
			Toast.makeText(this, "Ошибка при получении данных о коллекции: "+e.toString(), Toast.LENGTH_LONG).show();
			// No lists: writeFileSD then writes no backup.
			my_count=null;
		}
	}
	
	void readFileSD() {
	// Lists are reset on every load, so nothing from an earlier save or load is mixed in.
	my_count=new ArrayList<Integer>();
	my_quality=new ArrayList<Integer>();
	my_comment=new ArrayList<String>();
	my_price=new ArrayList<String>();
	my_http=new ArrayList<String>();

	try {
	    DbxFileSystem dbxFs=DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
	    DbxPath backupPath=new DbxPath(DbxPath.ROOT, FILENAME_SD);
	    // A missing file ends here with a toast, and copydatain is never reached.
	    if (!dbxFs.exists(backupPath))
	    {
	    	//Если файл не найден или синхронизация не завершена
	    	Toast.makeText(this, "Файл не найден, или не закончена синхронизация!", Toast.LENGTH_LONG).show();
	    	return;
	    }
	    else{
		    DbxFile backupFile = dbxFs.open(backupPath);
			try {
			    // A null newer status means reading goes ahead. Any non-null status ends with a
			    // toast and no restore, even after the update loop below.
			    DbxFileStatus fileStatus = backupFile.getNewerStatus();
			    if (fileStatus != null && !fileStatus.isLatest &&
			            fileStatus.isCached) {
			          try {
			            do {
			              backupFile.update();
			              // ждём окончания загрузки новой версии
			              while(backupFile.getNewerStatus().pending==DbxFileStatus.PendingOperation.DOWNLOAD){
			                  // Polls once a second on the calling thread until no download is
			                  // pending.
			                  Thread.sleep(1000);
			                 }
			            } while (fileStatus.isLatest);
			          } catch (Exception dBException) {
				         dBException.printStackTrace();
			      }
			    }
			    if (fileStatus != null) {
			      //Если не закончена синхронизация
			    	Toast.makeText(this, "Не закончена синхронизация, повторите попытку позже!", Toast.LENGTH_LONG).show();
			    	return;
			    }
			    else {
			    	backupFile.readString();
					BufferedReader br = new BufferedReader(new InputStreamReader(backupFile.getReadStream()));
				    String line = null;
				    // Each group starts with a count line. A final group shorter than five lines
				    // adds only the fields present, so the lists can end with different lengths.
				    while ((line = br.readLine()) != null) 
	 			    { 
				       my_count.add(Integer.parseInt(line));
				       line = br.readLine(); 
		   			if (line!=null){my_quality.add(Integer.parseInt(line));
				    	
					   line = br.readLine();
			   		   if (line!=null){my_comment.add(line);}
					   line = br.readLine();
					   if (line!=null){my_price.add(line);}
					   line = br.readLine();
					   if (line!=null){my_http.add(line);}
				       }
	 			    }		 
					    br.close();
			    }
		     } finally {
				      backupFile.close();
			     }
		}
	}catch (IOException e) {
				Toast.makeText(this, "Dropbox Ошибка: "+e, Toast.LENGTH_LONG).show();
				return;
	}
	//считали файл выливаем его в БД
	copydatain();
	}
	void copydatain ()
	{
		bLoad=true;
		// запускаем отдельный поток для работы с БД, т.к. запись в БД может выполняться довольно долго;
		// ход записи показываем в progressSave
		myProgressBar.setVisibility(View.VISIBLE);
		myProgress = 0;
		// Maximum equals the record count; the handler sets msg.what+1, so three records show
		// progress 1, 2 and 3.
		myProgressBar.setMax(my_count.size());
		Thread myThread = new Thread(new Runnable() 
		{
			public void run() {
				try {
					// Same helper choice as copydataout, made on the worker thread.
					dbOpenHelper = path == 0 ? new ExternalDbOpenHelper(SaveDrop.this, DB_NAME) : new ExternalDbOpenHelper(SaveDrop.this, DB_NAME, MODE_PRIVATE);
					database = dbOpenHelper.openDataBase();
					if (database != null)
					{
						// Index v updates the row whose _id equals v; an SQL update matching no
						// row changes nothing.
						for (int v = 0; v < my_count.size(); v++){
							String myquery="update monets set value=?, quality=?, coment=?, myprice=?, myhttp=? WHERE _id=?";
							database.execSQL(myquery, new Object[]{my_count.get(v), my_quality.get(v),
									my_comment.get(v), my_price.get(v), my_http.get(v), v});
							// Message codes: a row index for progress, -1 for completion, -2 for
							// an SQLException.
							HandleLoad.sendEmptyMessage(v);
						}
						if (database != null)
							database.close();
						if (dbOpenHelper != null)
							dbOpenHelper.close();
						HandleLoad.sendEmptyMessage(-1);
					}
				} catch (SQLException e) {
					HandleLoad.sendEmptyMessage(-2);
					Log.e(getClass().toString(), "Error while checking db");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SaveDrop.this, "Ошибка при восстановлении данных о коллекции: "+e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				}
				// Cleared after the try completes or an SQLException is handled, so Back works
				// again.
				bLoad=false;
			}
			// This field is initialised while the Runnable is built in copydatain on the UI
			// thread, so handleMessage runs there and may touch views.
			Handler HandleLoad = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// For -1 and -2 this sets progress to 0 and -1 before the bar is hidden.
					myProgressBar.setProgress(msg.what+1);
					if (msg.what==-1){
						myProgressBar.setVisibility(View.GONE);
						Toast.makeText(SaveDrop.this, "Восстановление данных из DropBox завершенно", Toast.LENGTH_LONG).show();
					}
					if (msg.what==-2){
						myProgressBar.setVisibility(View.GONE);
					}
				}
			};
		});
		myThread.start();
	}
	 @Override
	 protected void onResume() {
	      super.onResume();
	 // Runs on every resume, so the buttons also refresh when returning from the link screen.
	 if (mDbxAcctMgr.hasLinkedAccount()) {
	                showLinkedView();
	     } else 
	     {
	    	 showUnlinkedView();
	     }
	 }
	/**
	 * запрет нажатия клавиши НАЗАД на телефоне во время работы прогресса считывания / записи в БД 
	*/
	 @Override
	 public void onBackPressed() {
		 // While the worker is writing, Back is ignored; otherwise the activity finishes.
		 if (!bLoad)
		 finish();
	 }
}
