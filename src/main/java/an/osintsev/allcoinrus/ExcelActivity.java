/*
 * Collects settings for an Excel report: six checkboxes choose columns, each saved to the
 * "mysettings" preferences as soon as it is toggled, and a file name is entered under a fixed
 * folder on external storage. onCreate reads saved choices, defaulting to checked, into the b_
 * flags and then into the checkboxes. OK returns the folder and the name with ".xls" appended
 * under result code 20; checkbox states travel only through the preferences, not through the
 * result Intent.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ExcelActivity extends Activity {

    CheckBox CDvor;
    CheckBox CYear;
    CheckBox CQuality;
    CheckBox CCount;
    CheckBox CComent;
    CheckBox CPrice;
    EditText file;
    TextView textPath;

    private SharedPreferences mSettings;

    /**
     * Folder name appended to the external storage root to form the path that is shown and
     * returned.
     */
    final String DIR_SD = "Report";

    /**
     * Column defaults: true unless a saved preference says otherwise; read only in onCreate.
     */
    boolean b_dvor=true;
    boolean b_quality=true;
    boolean b_year=true;
    boolean b_count=true;
    boolean b_coment=true;
    boolean b_price=true;

    // button click excel
    public void button_Click(View v) {

        Intent intent = new Intent();

        switch(v.getId()){

            case R.id.cancelsave : {
                finish();
            } break;

            case R.id.oksave : {
                // An empty name keeps the screen open with a toast; otherwise e.g. "coins" is
                // returned as "coins.xls", with the path taken from textPath as onCreate set it.
                if (!file.getText().toString().equals("")){
                    intent.putExtra("an.osintsev.allcoinrus.path", textPath.getText().toString());
                    intent.putExtra("an.osintsev.allcoinrus.file", file.getText().toString()+".xls");

                    setResult(20, intent);
                    finish();
                }
                else {
                    Toast.makeText(this, getResources().getString(R.string.setfile), Toast.LENGTH_LONG).show();
                }
            } break;

        }

    }

    public void onClickCheck(View v) {
        // Writes only the toggled box's key; commit() writes synchronously, so the value is stored
        // before the handler returns, and unknown views write nothing.
        SharedPreferences.Editor editor = mSettings.edit();
        switch(v.getId()){
            case R.id.excelDvor:
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELDVOR), CDvor.isChecked());
                editor.commit();
                break;
            case R.id.excelQuality:
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELQUALITY), CQuality.isChecked());
                editor.commit();
                break;
            case R.id.excelYear:
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELYEAR), CYear.isChecked());
                editor.commit();
                break;
            case R.id.excelCount:
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELCOUNT), CCount.isChecked());
                editor.commit();
                break;
            case R.id.excelComent:
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELCOMENT), CComent.isChecked());
                editor.commit();
                break;
            case R.id.excelPrice:
                editor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELPRICE), CPrice.isChecked());
                editor.commit();
                break;
            default:
                break;
        }
    }
    
    // create activity excel
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excel);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        // A missing key leaves the field's initial true in place, so a first run shows every
        // column checked.
        if (mSettings.contains(getString(R.string.APP_PREFERENCES_EXCELDVOR))) {
            b_dvor = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELDVOR), true);
        }
        if (mSettings.contains(getString(R.string.APP_PREFERENCES_EXCELQUALITY))) {
            b_quality = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELQUALITY), true);
        }
        if (mSettings.contains(getString(R.string.APP_PREFERENCES_EXCELYEAR))) {
            b_year = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELYEAR), true);
        }
        if (mSettings.contains(getString(R.string.APP_PREFERENCES_EXCELCOUNT))) {
            b_count = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELCOUNT), true);
        }
        if (mSettings.contains(getString(R.string.APP_PREFERENCES_EXCELCOMENT))) {
            b_coment = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELCOMENT), true);
        }
        if (mSettings.contains(getString(R.string.APP_PREFERENCES_EXCELPRICE))) {
            b_price = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELPRICE), true);
        }

        CDvor = (CheckBox) findViewById(R.id.excelDvor);
        CDvor.setChecked(b_dvor);
        CYear = (CheckBox) findViewById(R.id.excelYear);
        CYear.setChecked(b_year);
        CQuality = (CheckBox) findViewById(R.id.excelQuality);
        CQuality.setChecked(b_quality);
        CCount = (CheckBox) findViewById(R.id.excelCount);
        CCount.setChecked(b_count);
        CComent = (CheckBox) findViewById(R.id.excelComent);
        CComent.setChecked(b_coment);
        CPrice = (CheckBox) findViewById(R.id.excelPrice);
        CPrice.setChecked(b_price);

        file = (EditText) findViewById(R.id.e_file);
        textPath = (TextView) findViewById(R.id.textPath);
        setTitle(getResources().getString(R.string.saveexcel));

        // E.g. a storage root of /storage/emulated/0 gives /storage/emulated/0/Report; the folder
        // is only shown and returned here, not created.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+DIR_SD;
        textPath.setText(path);
    }
}
