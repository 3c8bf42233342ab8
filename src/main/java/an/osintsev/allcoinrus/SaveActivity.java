/*
 * Asks the user for a spreadsheet file name and returns it to the calling activity together with
 * the Report folder on external storage. onCreate fills in the folder label. When the auto-name
 * preference is on (the default is true), onCreate also prefills the name from the table name
 * passed in the intent plus the current day, month and year. button_Click either closes without a
 * result or, for a non-empty name, returns the path and the name with an .xls suffix as RESULT_OK.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class SaveActivity extends Activity {

    SharedPreferences sp;
    TextView textPath;
    EditText file;
    final String DIR_SD = "Report";
    boolean auto=false;
    /**
     * Both buttons in the layout route here; the caller reads the two extras only when the result
     * is RESULT_OK.
     */
    public void button_Click(View v) {
        // определяем нажатую кнопку
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.cancelsave:
                finish();
                break;
            case R.id.oksave:
                // An empty name shows a hint toast and keeps the screen open, so the caller never
                // receives a blank file name.
                if (!file.getText().toString().equals("")) {
                    intent.putExtra("an.osintsev.allcoinrus.path", textPath.getText().toString());
                    intent.putExtra("an.osintsev.allcoinrus.file", file.getText().toString() + ".xls");

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this,getResources().getString(R.string.setfile),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.csv_save);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
      auto = sp.getBoolean(getString(R.string.APP_PREFERENCES_AUTONAME), true);
      file = (EditText)findViewById(R.id.e_file);
      textPath = (TextView)findViewById(R.id.textPath);

    setTitle(getResources().getString(R.string.saveexcel));

    if (auto)
    {
        String MyTable;
        Calendar calendar;
        String curday;
        String curmonth;

        MyTable = getIntent().getStringExtra("an.osintsev.allcoinrus.Table.name");
        calendar = Calendar.getInstance();
        curday=Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from zero, hence the +1.
        curmonth=Integer.toString(calendar.get(Calendar.MONTH)+1);
        // Example: table "Coins" on day 5 of the third month gives "Coins5_3_" followed by the
        // year; day and month are not zero-padded, and nothing separates the table name from the
        // day.
        curmonth=MyTable + curday+"_"+curmonth+"_"+calendar.get(Calendar.YEAR);
        file.setText(curmonth);
    }

    textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+ DIR_SD);
    }
  }
