/*
 * Builds, in code, a settings screen of text-input options whose values persist under fixed string
 * keys in the preference manager's SharedPreferences. onCreate adds checkbox and text preferences
 * to one category, then wires dependencies so sub-options grey out while their parent checkbox is
 * off. A delay edit passes through onPreferenceChange before it is saved.
 * onSharedPreferenceChanged runs after saves to refresh summaries and report whether the forbidden
 * and replacement character lists pair up. The change listener is registered only between onResume
 * and onPause, so summaries refresh only while the screen is in the foreground.
 */
package melbelio.ime;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

/**
 * Acts as its own listener both before and after saves: returning false from onPreferenceChange
 * keeps the old value stored, while onSharedPreferenceChanged only sees values already written.
 */
public class PrefsTextInput extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen comes from this activity's preference manager, so every preference added
		// below persists to that manager's store, and root.getSharedPreferences reads the same
		// store.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    setPreferenceScreen(root);

	  	PreferenceCategory textCat = new PreferenceCategory(this);
	  	textCat.setTitle("Text input");
	  	root.addPreference(textCat);
	  	
	  	CheckBoxPreference insertSpace = new CheckBoxPreference(this);
	  	insertSpace.setTitle("Insert spaces");
	  	insertSpace.setSummary("Inserts space after selection from dictionary");
	  	// The default is used only when the key has no stored value yet; because the preference is
	  	// persistent, each toggle is written under its key.
	  	insertSpace.setDefaultValue(true);
	  	insertSpace.setPersistent(true);
	  	insertSpace.setKey("insertSpace");
	  	textCat.addPreference(insertSpace);
	  	
	  	CheckBoxPreference insertSpaceAfterWord = new CheckBoxPreference(this);
	  	insertSpaceAfterWord.setTitle("... after words");
	  	insertSpaceAfterWord.setSummary("Inserts space selecting a word");
	  	insertSpaceAfterWord.setDefaultValue(true);
	  	insertSpaceAfterWord.setPersistent(true);
	  	insertSpaceAfterWord.setKey("insertSpaceAfterWord");
	  	textCat.addPreference(insertSpaceAfterWord);
	  	
	  	CheckBoxPreference insertSpaceAfterSeparator = new CheckBoxPreference(this);
	  	insertSpaceAfterSeparator.setTitle("... after separators");
	  	insertSpaceAfterSeparator.setSummary("Inserts space after ending selection with a separator");
	  	insertSpaceAfterSeparator.setDefaultValue(true);
	  	insertSpaceAfterSeparator.setPersistent(true);
	  	insertSpaceAfterSeparator.setKey("insertSpaceAfterSeparator");
	  	textCat.addPreference(insertSpaceAfterSeparator);
	  	
	  	CheckBoxPreference insertSpaceAfterSmiley = new CheckBoxPreference(this);
	  	insertSpaceAfterSmiley.setTitle("... after smileys");
	  	insertSpaceAfterSmiley.setSummary("Inserts space after smileys");
	  	insertSpaceAfterSmiley.setDefaultValue(true);
	  	insertSpaceAfterSmiley.setPersistent(true);
	  	insertSpaceAfterSmiley.setKey("insertSpaceAfterSmiley");
	  	textCat.addPreference(insertSpaceAfterSmiley);
	  	
	  	CheckBoxPreference insertPeriod = new CheckBoxPreference(this);
		insertPeriod.setTitle("Insert periods");
	  	insertPeriod.setSummary("Insert periods by double tapping space");
	  	insertPeriod.setDefaultValue(true);
	  	insertPeriod.setPersistent(true);
	  	insertPeriod.setKey("insertPeriod");
	  	textCat.addPreference(insertPeriod);
	  	
	  	CheckBoxPreference noAutoCap = new CheckBoxPreference(this);
	  	noAutoCap.setTitle("Disable capitalization");
	  	noAutoCap.setDefaultValue(false);
	  	noAutoCap.setPersistent(true);
	  	noAutoCap.setKey("noAutoCap");
	  	textCat.addPreference(noAutoCap);
	  	
	  	CheckBoxPreference customDelayToggle = new CheckBoxPreference(this);
	  	customDelayToggle.setTitle("Custom popup delay");
	  	customDelayToggle.setDefaultValue(false);
	  	customDelayToggle.setPersistent(true);
	  	customDelayToggle.setKey("customDelayToggle");
	  	textCat.addPreference(customDelayToggle);
	  	
	  	EditTextPreference customDelay = new EditTextPreference(this);
	  	customDelay.setTitle("Popup delay value");
	  	// The summary is computed once here from the stored value, or from 750 when none exists
	  	// yet, giving text like "750 ms"; later edits refresh it in onSharedPreferenceChanged.
	  	customDelay.setSummary(root.getSharedPreferences().getString("customDelay","750") + " ms");
	  	customDelay.setDialogTitle("Custom popup delay");
	  	customDelay.setDialogMessage("Integer > 100 (ms)");
	  	customDelay.setDefaultValue("750");
	  	customDelay.setPersistent(true);
	  	customDelay.setKey("customDelay");
	  	// Routes edits through onPreferenceChange, so values below 100 and non-numeric text are
	  	// refused before saving.
	  	customDelay.setOnPreferenceChangeListener(this);
	  	// The number input class limits the dialog keypad to digits, but empty or too-large text
	  	// still reaches the parse in onPreferenceChange, which catches it.
	  	customDelay.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	  	customDelay.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
	  	textCat.addPreference(customDelay);
	  	
	  	CheckBoxPreference androidSmileys = new CheckBoxPreference(this);
	  	androidSmileys.setTitle("Android smileys");
	  	androidSmileys.setSummary("Standard Android smileys (with '-'). Kill KB to apply.");
	  	androidSmileys.setDefaultValue(true);
	  	androidSmileys.setPersistent(true);
	  	androidSmileys.setKey("androidSmileys");
	  	textCat.addPreference(androidSmileys);
	  	
	  	CheckBoxPreference scandHack = new CheckBoxPreference(this);
	  	scandHack.setTitle("Localize popup chars");
	  	scandHack.setSummary("Language specific popup chars closer to pressed key (help me w. more langs!)");
	  	scandHack.setDefaultValue(true);
	  	scandHack.setPersistent(true);
	  	scandHack.setKey("localizePopups");
	  	textCat.addPreference(scandHack);
	  	
	  	CheckBoxPreference replaceChars = new CheckBoxPreference(this);
	  	replaceChars.setTitle("Replace chars");
	  	replaceChars.setSummary("Char in \"Forbidden\" replaced by corresponding in \"Replacement\"");
	  	replaceChars.setDefaultValue(false);
	  	replaceChars.setPersistent(true);
	  	replaceChars.setKey("replaceChars");
	  	textCat.addPreference(replaceChars);
	  	
	  	CheckBoxPreference replaceCharsSMS = new CheckBoxPreference(this);
	  	replaceCharsSMS.setTitle("... only in SMS");
	  	replaceCharsSMS.setDefaultValue(false);
	  	replaceCharsSMS.setPersistent(true);
	  	replaceCharsSMS.setKey("replaceCharsSMS");
	  	textCat.addPreference(replaceCharsSMS);
	  	
	  	EditTextPreference forbiddenChars = new EditTextPreference(this);
	  	forbiddenChars.setTitle("Forbidden chars");
	  	forbiddenChars.setSummary(root.getSharedPreferences().getString("forbiddenChars","åäö"));
	  	forbiddenChars.setDialogTitle("Forbidden chars");
	  	forbiddenChars.setDialogMessage("Enter the unwanted chars without spaces. Only lower case. (Ex: 'åäö')");
	  	forbiddenChars.setDefaultValue("åäö");
	  	forbiddenChars.setPersistent(true);
	  	forbiddenChars.setKey("forbiddenChars");
	  	// Registered so that onPreferenceChange sees this key, which it always accepts; the
	  	// mapping is checked only after saving, in onSharedPreferenceChanged.
	  	forbiddenChars.setOnPreferenceChangeListener(this);
	  	forbiddenChars.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
	  	textCat.addPreference(forbiddenChars);
	  	
	  	EditTextPreference replaceChars2 = new EditTextPreference(this);
	  	replaceChars2.setTitle("Replacement chars");
	  	replaceChars2.setSummary(root.getSharedPreferences().getString("replacementChars","aao"));
	  	replaceChars2.setDialogTitle("Replacement chars");
	  	replaceChars2.setDialogMessage("Enter replacement chars without spaces. Only lower case. (Ex: 'aao')");
	  	replaceChars2.setDefaultValue("aao");
	  	replaceChars2.setPersistent(true);
	  	replaceChars2.setKey("replacementChars");
	  	replaceChars2.setOnPreferenceChangeListener(this);
	  	replaceChars2.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
	  	textCat.addPreference(replaceChars2);
	  	
	  	// Dependencies are set only after every preference is on the screen, because each one is
	  	// resolved by looking up the named key in the hierarchy. For example, customDelay is
	  	// enabled only while customDelayToggle is checked.
	  	customDelay.setDependency("customDelayToggle");
	  	insertSpaceAfterWord.setDependency("insertSpace");
	  	insertSpaceAfterSeparator.setDependency("insertSpace");
	  	insertSpaceAfterSmiley.setDependency("insertSpace");
	  	forbiddenChars.setDependency("replaceChars");
	  	replaceChars2.setDependency("replaceChars");
	  	replaceCharsSMS.setDependency("replaceChars");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();  // Always call the superclass method first
	    // Set up a listener whenever a key changes
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();  // Always call the superclass method first

	    // Stop listening for key changes while paused
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Runs after a value has been written. key names whichever preference changed, including
	 * checkboxes, which match neither branch and are left alone.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("customDelay")) {
			getPreferenceScreen().findPreference(key).setSummary(prefs.getString(key,"error")
					+ " ms");
		}
		else if (key.equals("forbiddenChars") || key.equals("replacementChars")) {
			// Both lists are read fresh, whichever one changed, because the checks compare them
			// with each other; a key not stored yet reads as empty and is reported as empty.
			String forbidden = getPreferenceScreen().getSharedPreferences().getString("forbiddenChars","");
			String replacements = getPreferenceScreen().getSharedPreferences().getString("replacementChars","");
			getPreferenceScreen().findPreference(key).setSummary(prefs.getString(key,"error"));
			
			// Validate that both char lists form a usable one-to-one mapping
			String error = "";
			if (forbidden.length() == 0) error += "Forbidden is empty\n";
			if (replacements.length() == 0) error += "Replacement is empty\n";
			if (forbidden.contains(" ")) error += "Forbidden has space(s)\n";
			if (replacements.contains(" ")) error += "Replacement has space(s)\n";
			// Characters pair by position, so lengths must match: a forbidden list of three
			// letters with a replacement list of two gives this error.
			if (replacements.length() != forbidden.length()) error += "Forbidden and Replacement not equal length";
			// Every message except the length one ends in a newline, and trim drops the trailing
			// one; for example, equal-length lists that both contain spaces give two lines with no
			// blank line after them. The value stays saved either way, and the toast only warns.
			if (error.length() > 0) Toast.makeText(this, ("Replace char config error:\n"+error).trim(), Toast.LENGTH_LONG).show();
			else Toast.makeText(this, ("Current replace char config is valid"), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called before saving; returning false discards the edit and keeps the old value. For
	 * customDelay, "250" parses to 250 and is accepted, while "50" is refused. Empty or too-large
	 * text throws NumberFormatException, which is logged and refused.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object value) {
		String key = pref.getKey();
		if (key.equals("customDelay")) {
			try {
				int test = Integer.valueOf(value.toString());
				return (test >= 100);
			} catch (Exception e) {
				Static.log(e.toString());
				return false;
			}
		}
		else {
			return true;
		}
	}
	
}
