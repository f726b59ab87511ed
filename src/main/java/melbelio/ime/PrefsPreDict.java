/*
 * Builds, in code, a settings screen of eleven checkboxes under one prediction and dictionary
 * category, each stored as a boolean under its own key in the activity's shared preferences.
 * onCreate creates the root screen, attaches it, adds the category to it and then appends the
 * checkboxes one after another. No listener or validation is attached, so each toggle is saved as
 * soon as the user changes it.
 */
package melbelio.ime;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class PrefsPreDict extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceManager man = getPreferenceManager();
		PreferenceScreen root = man.createPreferenceScreen(this);
		// The root has to be set as the activity's screen for anything to be shown; the category
		// and checkboxes added afterwards appear inside it.
		setPreferenceScreen(root);
		
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle("Prediction & dictionary");
		// The category joins the root before it takes any children, because a preference group
		// passes its preference manager to each child it adds.
		root.addPreference(category);
		
		// A single variable is reused for every checkbox; once added, each checkbox belongs to the
		// category, so reassigning the variable loses nothing.
		CheckBoxPreference checkbox = null;
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Predict in words");
		checkbox.setSummary("Start prediction even if cursor is inside a word (QWERTY)");
		// The default only counts while nothing is stored under the key; with persistence on, each
		// toggle writes a boolean under the key set next.
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		// The key string, not the title, links this box to its stored value; renaming a key leaves
		// any value saved under the old name unread.
		checkbox.setKey("predictInWords");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Predict after words");
		checkbox.setSummary("Start prediction with cursor right after a word (QWERTY)");
		// Unlike the two boxes around it, this one starts checked on a fresh install, as do
		// alwaysPredictInBrowser, spaceAccept, separatorAccept, symbolAccept and insertAddedWord.
		checkbox.setDefaultValue(true);
		checkbox.setPersistent(true);
		checkbox.setKey("predictAfterWords");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Predict in Browser");
		checkbox.setSummary("If disabled prediction is active for multi line fields only (QWERTY)");
		checkbox.setDefaultValue(true);
		checkbox.setPersistent(true);
		checkbox.setKey("alwaysPredictInBrowser");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Predict in URLs");
		checkbox.setSummary("Enable prediction URL fields");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("predictInURL");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Ignore autocomplete flag");
		checkbox.setSummary("Enable prediction in search bar for example");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("ignoreAutoComplete");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Ignore filter flag");
		checkbox.setSummary("Enable prediction in fields performing their own filtering");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("ignoreFilter");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Accept with space");
		checkbox.setSummary("Accept dictionary suggestion with space");
		checkbox.setDefaultValue(true);
		checkbox.setPersistent(true);
		checkbox.setKey("spaceAccept");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Accept by separator");
		checkbox.setSummary("Accept dictionary suggestion with separator (., etc)");
		checkbox.setDefaultValue(true);
		checkbox.setPersistent(true);
		checkbox.setKey("separatorAccept");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Accept by symbol key");
		checkbox.setSummary("Accept dictionary suggestion with symbol key (12#)");
		checkbox.setDefaultValue(true);
		checkbox.setPersistent(true);
		checkbox.setKey("symbolAccept");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("No auto add words");
		checkbox.setSummary("Disable automatic adding of words to user dictionary");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("noAutoAdd");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Insert added word");
		checkbox.setSummary("Insert manually added words into edited text");
		checkbox.setDefaultValue(true);
		checkbox.setPersistent(true);
		checkbox.setKey("insertAddedWord");
		category.addPreference(checkbox);
	}
	/**
	 * Adds nothing beyond the superclass behaviour; the screen built in onCreate is not rebuilt
	 * here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
