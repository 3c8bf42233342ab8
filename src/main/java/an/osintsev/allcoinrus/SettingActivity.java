/*
 * Settings screen that shows the current choice of each list preference as its summary. Each
 * stored value is a number in string form, which is parsed and used as an index into the matching
 * string array; -1 means unset and falls back to a resource default. onCreate fills every summary,
 * then registers the activity as a listener, so every later change recomputes all summaries. A
 * change of the resolved language index sets a new locale and closes the screen, and onDestroy
 * unregisters the listener. The dark mode checkbox switches the app-wide night mode, and three
 * sub-screens each start another activity.
 */
package an.osintsev.allcoinrus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

   /**
    * Language index last shown; the listener compares against it to detect a real switch.
    */
   private int old_lang=-1;
   
   private CheckBoxPreference dark;
   private ListPreference TShowMoney;
   private ListPreference TAutoSave;
   private ListPreference TLang;
   private ListPreference TShowTable;
   private ListPreference TSize;
   private ListPreference TCollection;
   private ListPreference TSortMoney;
   
   private PreferenceScreen TSave;
   private PreferenceScreen TUpdate;
   private PreferenceScreen TDrop;
   
  SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.settings);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        dark = (CheckBoxPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_DARK_MODE));
        
        TShowMoney = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESELECTMONEY));
        String str=sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0");
        
        // A value such as "0" becomes index 0 into monet_style; text that is not a number throws
        // NumberFormatException, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        int tmp=Integer.parseInt(str);
        String s=getResources().getStringArray(R.array.monet_style)[tmp];

        TShowMoney.setSummary(s);

        TAutoSave =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_AUTOSAVE));
        str = sp.getString(getString(R.string.APP_PREFERENCES_AUTOSAVE), "1");
        tmp = Integer.parseInt(str);
        s = getResources().getStringArray(R.array.notification_style)[tmp];
        TAutoSave.setSummary(s);
        
        TLang =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPELANG));
        str = sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1");
        
        tmp = Integer.parseInt(str);
        
        // -1 means no language was ever stored: a resource ilang of "0" gives 0, and any other
        // value gives 1.
        if(tmp==-1)
         {
          if(getResources().getString(R.string.ilang).equals("0"))tmp=0;else tmp=1;
         }
        
        s = getResources().getStringArray(R.array.StrLang)[tmp]; 
        // Recording the start value keeps the first callback from treating an unchanged language
        // as a switch.
        old_lang=tmp;
        
        TLang.setSummary(s);

        TSortMoney =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESORTMONEY));
        str = sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0");
        tmp = Integer.parseInt(str);
        s = getResources().getStringArray(R.array.StrNameSort)[tmp];
        TSortMoney.setSummary(s);

        TSize =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        str = sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1");
        tmp = Integer.parseInt(str);
        
        // When unset, the size_text resource is parsed as the index, so if it holds "2",
        // StrSize[2] becomes the summary.
        if(tmp==-1)
        {
        	s = getResources().getString(R.string.size_text);
            tmp = Integer.parseInt(s);
        }
        
        s = getResources().getStringArray(R.array.StrSize)[tmp];
        TSize.setSummary(s);

        TCollection =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_COUNT_COLLECTION));
        str = sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "-1");
        tmp = Integer.parseInt(str);
        
        
        // Same fallback as text size, with size_collection giving the index into StrCollection.
        if(tmp==-1)
        {
        	s = getResources().getString(R.string.size_collection);
            tmp = Integer.parseInt(s);
        }
        s = getResources().getStringArray(R.array.StrCollection)[tmp];
        TCollection.setSummary(s);

        TShowTable =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESHOWTABLE));
        str = sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0");
        tmp = Integer.parseInt(str);
        s = getResources().getStringArray(R.array.StrNameTableShow)[tmp];
        TShowTable.setSummary(s);
                
        TSave =  (PreferenceScreen)findPreference(getResources().getString(R.string.SaveLoad));
        TUpdate =  (PreferenceScreen)findPreference(getResources().getString(R.string.UpdatePrice));
        TDrop =  (PreferenceScreen)findPreference(getResources().getString(R.string.SaveDrop));
        
        // Registered only after every summary field is assigned, because the callback dereferences
        // all of them.
        sp.registerOnSharedPreferenceChangeListener(this);
        
        dark.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The checkbox's current state picks the default night mode; returning true marks
				// the click as handled.
				if(dark.isChecked()){
					AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_YES
                    ); 
                }else {
					AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_NO
                    );
                 }
				return true;
			}
		});
        
        TSave.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				 Intent in = new Intent(SettingActivity.this, SaveLoadActivity.class);
				 SettingActivity.this.startActivity(in);
				 // Returning false leaves the click unconsumed, so the framework continues its own
				 // handling after the activity starts.
				 return false;
			}
		});
        
        TUpdate.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				 Intent in = new Intent(SettingActivity.this, UpdatePriceActivity.class);
				 SettingActivity.this.startActivity(in);
				 return false;
			}
		});
        
        TDrop.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				 Intent in = new Intent(SettingActivity.this, SaveDrive.class);
				 SettingActivity.this.startActivity(in);
				 return false;
			}
		});
    }
    
    @Override //Diabling transparancy sub menu. 
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        /* redraw the window background of the subscreen dialog */
        if (preference != null) {
            // Only a nested PreferenceScreen opens a dialog. Its window gets a new drawable built
            // from the activity's background, so the two windows do not share one drawable
            // instance.
            if (preference instanceof PreferenceScreen){
                PreferenceScreen sudPreferenceScreen = (PreferenceScreen)preference;
                if (sudPreferenceScreen.getDialog() != null){
                    sudPreferenceScreen.getDialog().getWindow().getDecorView().setBackgroundDrawable(getWindow().getDecorView().getBackground().getConstantState().newDrawable());
                }
            }
        }

        return false;
    }
    
    /**
     * Both arguments are ignored: every tracked key is read again from sp and all summaries are
     * rebuilt, whichever key changed.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	String str=sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0");
        
        int tmp=Integer.parseInt(str);
        String s=getResources().getStringArray(R.array.monet_style)[tmp];
        TShowMoney.setSummary(s);
        
        str=sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0");
        
        tmp=Integer.parseInt(str);
        s=getResources().getStringArray(R.array.StrNameSort)[tmp];
        TSortMoney.setSummary(s);
        
        str = sp.getString(getString(R.string.APP_PREFERENCES_AUTOSAVE), "1");
        tmp = Integer.parseInt(str);
        s = getResources().getStringArray(R.array.notification_style)[tmp];
        TAutoSave.setSummary(s);
        
        str = sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1");
        tmp = Integer.parseInt(str);
        
        if(tmp==-1)
        {
        	s = getResources().getString(R.string.size_text);
            tmp = Integer.parseInt(s);
        }
        s = getResources().getStringArray(R.array.StrSize)[tmp];
        TSize.setSummary(s);
        
        str = sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "-1");
        tmp = Integer.parseInt(str);
        
        if(tmp==-1)
        {
        	s = getResources().getString(R.string.size_collection);
            tmp = Integer.parseInt(s);
        }
        s = getResources().getStringArray(R.array.StrCollection)[tmp];
        TCollection.setSummary(s);        

        str = sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0");
        tmp = Integer.parseInt(str);
        s = getResources().getStringArray(R.array.StrNameTableShow)[tmp];
        TShowTable.setSummary(s);
        
        str = sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1");
        
        tmp = Integer.parseInt(str);
        
        if(tmp==-1)
         {
          if(getResources().getString(R.string.ilang).equals("0"))tmp=0;else tmp=1;
         }
        
        s = getResources().getStringArray(R.array.StrLang)[tmp];       
        TLang.setSummary(s);
        
        // Example: with old_lang 0 the user picks "1", so tmp is 1 and the English locale is
        // applied, then the screen finishes. If the value resolves to the same index, nothing
        // further happens.
        if(old_lang!=tmp){
        	old_lang=tmp;
        	
            Configuration cfg = getResources().getConfiguration();
           
            // Any index other than 0 or 1 also falls back to the ru locale.
            switch(tmp){
            	case 0: cfg.locale = new Locale("ru");break;
            	case 1: cfg.locale = Locale.ENGLISH;break;
            	default: cfg.locale = new Locale("ru");break;
            }

            // The new locale is written into the base context's resources before finish closes the
            // screen.
            getBaseContext().getResources().updateConfiguration(cfg,
            getBaseContext().getResources().getDisplayMetrics());
                       
        	finish();
        }
    }

    @Override
    protected void onDestroy() {
        // registered in onCreate, so the closed screen gets no more callbacks
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

}
