/*
 * Smaller settings screen for only the text size and table display preferences, with the same
 * pattern as the main settings screen. Each stored string is parsed as an index into its string
 * array, and that label becomes the preference summary, with -1 for text size falling back to the
 * size_text resource. The activity listens for preference changes from the end of onCreate until
 * onDestroy and refreshes both summaries on each one.
 */
package an.osintsev.allcoinrus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class SettingTableActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

  private ListPreference TSize;
  private ListPreference TShowTable;
	
  SharedPreferences sp;

  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	        
	  // settings_t must define both keys looked up below, or findPreference returns null and
	  // setSummary fails.
	  addPreferencesFromResource(R.xml.settings_t);
	        sp = PreferenceManager.getDefaultSharedPreferences(this);
	        
        String str,s;
        
        int tmp;
        TSize =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        str = sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1");
        tmp = Integer.parseInt(str);
        
        // An unset size (-1) takes its index from size_text, so if that resource is "1", the
        // summary is StrSize[1].
        if(tmp==-1)
        {
        	s = getResources().getString(R.string.size_text);
            tmp = Integer.parseInt(s);
        }
        s = getResources().getStringArray(R.array.StrSize)[tmp];
        TSize.setSummary(s);

        TShowTable =  (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESHOWTABLE));
        str = sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0");
        tmp = Integer.parseInt(str);
        s = getResources().getStringArray(R.array.StrNameTableShow)[tmp];
        TShowTable.setSummary(s);
        
        // The listener is registered last, once both fields it uses are assigned.
        sp.registerOnSharedPreferenceChangeListener(this);
  }
  
  @Override //Diabling transparancy sub menu. 
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);

        /* redraw the window background of the subscreen dialog */
        if (preference != null) {
            // Gives a nested screen's dialog its own copy of the activity window's background
            // drawable.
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
   * The key argument is ignored, so any change, even one to an unrelated preference, rebuilds both
   * summaries from sp.
   */
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	  String str,s;
	  int tmp;
	  
      str = sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1");
      tmp = Integer.parseInt(str);
      
      if(tmp==-1)
      {
      	s = getResources().getString(R.string.size_text);
          tmp = Integer.parseInt(s);
      }
      s = getResources().getStringArray(R.array.StrSize)[tmp];
      TSize.setSummary(s);
      
      str = sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0");
      tmp = Integer.parseInt(str);
      s = getResources().getStringArray(R.array.StrNameTableShow)[tmp];
      TShowTable.setSummary(s);   
  }

  @Override
  protected void onDestroy() {
      // registered in onCreate, so the closed screen gets no more callbacks
      sp.unregisterOnSharedPreferenceChangeListener(this);
      super.onDestroy();
  }
}
