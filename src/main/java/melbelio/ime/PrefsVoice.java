/*
 * Builds the voice input settings screen: a list of when to show the voice button, stored under
 * "voiceButton", and a checkbox stored under "useAltServer". The list's summary shows the label
 * for the stored value. It is set once in onCreate and then, while the activity is resumed,
 * updated by the change listener registered in onResume and removed in onPause.
 */
package melbelio.ime;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class PrefsVoice extends PreferenceActivity 
   implements SharedPreferences.OnSharedPreferenceChangeListener{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);
		PreferenceCategory mainCategory = new PreferenceCategory(this);
		mainCategory.setTitle("Voice input");
		root.addPreference(mainCategory);
		ListPreference lp = new ListPreference(this);
		lp.setKey("voiceButton");
		lp.setTitle("Show voice button");
		// Example: with nothing stored, the default "english" maps to "For English".
		lp.setSummary(getEntry(pref.getString("voiceButton", "english")));
		lp.setEntries(entries);
		lp.setDefaultValue("english");
		lp.setEntryValues(values);
		mainCategory.addPreference(lp);
		CheckBoxPreference cb = new CheckBoxPreference(this);
        cb.setTitle("Alternative voice server");
        cb.setSummary("Google dev server w. German support. Warning: not online 24/7");
        cb.setDefaultValue(false);
        cb.setPersistent(true);
        cb.setKey("useAltServer");
        mainCategory.addPreference(cb);
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
    }
	
	protected void onPause() {
		super.onPause();
	    // Unregister the listener
        getPreferenceScreen().getSharedPreferences()
        	.unregisterOnSharedPreferenceChangeListener(this);
	}
	
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
    		String key) {
        if (key.equals("voiceButton")) {
            // Set summary to be the user-description for the selected value
        	Preference p = getPreferenceScreen().findPreference(key);
        	// The "error" default is not in values, so a missing value shows "Internal error".
        	p.setSummary(getEntry(sharedPreferences.getString(key, "error")));
        }
    }
    
	/**
	 * Looks up by index in the two parallel arrays; for example "most" is at index 2, which gives
	 * "For most non English".
	 */
	private String getEntry(String pref) {
		for (int i=0; i<values.length; i++) {
			if (values[i].equals(pref)) return entries[i];
		}
		return "Internal error";
	}
    
    /**
     * Labels shown in the list; they must stay in the same order as values, which holds the
     * strings actually stored.
     */
    static public String entries[] = {
    	"Never","For English", "For most non English"
	};
    
    static public String values[] = {
    	"never","english","most"
	};
}
