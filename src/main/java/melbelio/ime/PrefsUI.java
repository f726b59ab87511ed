/*
 * Builds, in code, a settings screen of keyboard appearance and behaviour options, persisted under
 * fixed keys in the preference manager's SharedPreferences. onCreate adds checkboxes, free-text
 * fields and fixed-choice lists to one category and seeds each text or list summary from the
 * stored value. It then links dependent options to their parent checkboxes. While the screen is in
 * the foreground, onSharedPreferenceChanged rewrites the summaries of edited text and list
 * options. The volume-key summary goes through getEntry, which turns a stored code back into its
 * label using the two parallel arrays.
 */
package melbelio.ime;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

public class PrefsUI extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Display labels for the volume-key list: position i labels the code at values[i], so both
	 * arrays must keep the same length and order.
	 */
	public static String[] entries = {"No action","Move cursor","Dpad up/down","Change language"};
	/**
	 * Codes actually stored under volumeKeys; the default "none" sits at index 0 and shows as "No
	 * action".
	 */
	public static String[] values = {"none","move","arrow","lang"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the same manager that creates the screen, so it reads the store that the
		// preferences below write to; it seeds the list summaries.
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	    setPreferenceScreen(root);

	  	PreferenceCategory uiCat = new PreferenceCategory(this);
	  	uiCat.setTitle("User interface - Skinned by gIMpSTa");
	  	root.addPreference(uiCat);
	  	
	  	CheckBoxPreference showBar = new CheckBoxPreference(this);
	  	showBar.setTitle("Show candidates bar");
	  	showBar.setSummary("Custom imitation of stock keyboard");
	  	showBar.setDefaultValue(true);
	  	showBar.setPersistent(true);
	  	showBar.setKey("showBar");
	  	uiCat.addPreference(showBar);
	  	
	  	CheckBoxPreference leftAlign = new CheckBoxPreference(this);
	  	leftAlign.setTitle("Left align candidates");
	  	leftAlign.setSummary("Standard is center alignment");
	  	leftAlign.setDefaultValue(false);
	  	leftAlign.setPersistent(true);
	  	leftAlign.setKey("leftAlign");
	  	uiCat.addPreference(leftAlign);
	  	
	  	CheckBoxPreference showLang = new CheckBoxPreference(this);
	  	showLang.setTitle("Show language at start");
	  	showLang.setSummary("Shows current language when input starts");
	  	showLang.setDefaultValue(false);
	  	showLang.setPersistent(true);
	  	showLang.setKey("showLang");
	  	uiCat.addPreference(showLang);
	  	
	  	CheckBoxPreference altSymb = new CheckBoxPreference(this);
	  	altSymb.setTitle("Alt. symbol keyboard");
	  	altSymb.setSummary("Use phone keypad/compact QWERTY symbol kb. also for QWERTY");
	  	altSymb.setDefaultValue(false);
	  	altSymb.setPersistent(true);
	  	altSymb.setKey("altSymb");
	  	uiCat.addPreference(altSymb);
	  	
	  	CheckBoxPreference spaceHack = new CheckBoxPreference(this);
	  	spaceHack.setTitle("Space hack");
	  	spaceHack.setSummary("Enable space bar in URL KB. Kill KB to apply changes.");
	  	spaceHack.setDefaultValue(true);
	  	spaceHack.setPersistent(true);
	  	spaceHack.setKey("spaceHack");
	  	uiCat.addPreference(spaceHack);
	  	
	  	CheckBoxPreference smileyHack = new CheckBoxPreference(this);
	  	smileyHack.setTitle("Smiley hack");
	  	smileyHack.setSummary("Smileys instead of hide button. Kill KB to apply changes.");
	  	smileyHack.setDefaultValue(true);
	  	smileyHack.setPersistent(true);
	  	smileyHack.setKey("smileyHack");
	  	uiCat.addPreference(smileyHack);

	  	CheckBoxPreference swapSmileys = new CheckBoxPreference(this);
	  	swapSmileys.setTitle("Smiley/12# swap");
	  	swapSmileys.setSummary("Not great with all custom smileys. Kill KB to apply.");
	  	swapSmileys.setDefaultValue(false);
	  	swapSmileys.setPersistent(true);
	  	swapSmileys.setKey("swapSmileys");
	  	uiCat.addPreference(swapSmileys);
	  	
	  	CheckBoxPreference toggleSmileys = new CheckBoxPreference(this);
	  	toggleSmileys.setTitle("Custom smileys");
	  	toggleSmileys.setSummary("Kill KB to apply any changes to smileys.");
	  	toggleSmileys.setDefaultValue(false);
	  	toggleSmileys.setPersistent(true);
	  	toggleSmileys.setKey("customSmileysToggle");
	  	uiCat.addPreference(toggleSmileys);
	  	
	  	EditTextPreference smileys = new EditTextPreference(this);
	  	smileys.setTitle("Edit smileys");
	  	// The initial summary shows the stored smiley string, or the two-smiley default; after an
	  	// edit, onSharedPreferenceChanged replaces it with the new text as typed.
	  	smileys.setSummary(root.getSharedPreferences().getString("customSmileys",":-) :-("));
	  	smileys.setDialogTitle("Custom smileys");
	  	smileys.setDialogMessage("At least two smileys separated by space");
	  	smileys.setDefaultValue(":-) :-(");
	  	smileys.setPersistent(true);
	  	smileys.setKey("customSmileys");
	  	smileys.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PHONETIC);
	  	smileys.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
	  	uiCat.addPreference(smileys);
	  	
	  	CheckBoxPreference toggleDomains = new CheckBoxPreference(this);
	  	toggleDomains.setTitle("Custom domains");
	  	toggleDomains.setSummary("Kill KB to apply any changes to domains.");
	  	toggleDomains.setDefaultValue(false);
	  	toggleDomains.setPersistent(true);
	  	toggleDomains.setKey("customDomainsToggle");
	  	uiCat.addPreference(toggleDomains);
	  	
	  	EditTextPreference domains = new EditTextPreference(this);
	  	domains.setTitle("Popup domains");
	  	domains.setSummary(root.getSharedPreferences().getString("popupDomains",".net .com .org .edu"));
	  	domains.setDialogTitle("Popup domains");
	  	domains.setDialogMessage("Enter domains separated by space. About four is best.");
	  	domains.setDefaultValue(".net .com .org .edu");
	  	domains.setPersistent(true);
	  	domains.setKey("popupDomains");
	  	domains.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PHONETIC);
	  	domains.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
	  	uiCat.addPreference(domains);
	  	
	  	EditTextPreference keyd = new EditTextPreference(this);
	  	keyd.setTitle("Key domain");
	  	keyd.setSummary(root.getSharedPreferences().getString("keyDomain",".com"));
	  	keyd.setDialogTitle("Key domain");
	  	keyd.setDialogMessage("Key domain");
	  	keyd.setDefaultValue(".com");
	  	keyd.setPersistent(true);
	  	keyd.setKey("keyDomain");
	  	keyd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PHONETIC);
	  	keyd.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
	  	uiCat.addPreference(keyd);
	  	
	  	CheckBoxPreference disablePreview = new CheckBoxPreference(this);
	  	disablePreview.setTitle("No key previews");
	  	disablePreview.setSummary("Disables the key preview popup");
	  	disablePreview.setDefaultValue(false);
	  	disablePreview.setPersistent(true);
	  	disablePreview.setKey("disablePreview");
	  	uiCat.addPreference(disablePreview);
	  	
	  	ListPreference widthAdjust = new ListPreference(this);
	  	widthAdjust.setTitle("Key width adjust");
	  	// Width and height adjust values are stored as the strings "0" to "15", and the summary
	  	// appends the unit, so a stored "3" shows as "3px. Kill KB to apply changes."
	  	widthAdjust.setSummary(prefs.getString("keyWidthAdjust","0") + "px. Kill KB to apply changes.");
	  	widthAdjust.setDefaultValue("0");
	  	widthAdjust.setPersistent(true);
	  	widthAdjust.setKey("keyWidthAdjust");
	  	// Entries and entry values line up by index, sixteen of each, so choosing the label "7px"
	  	// stores "7".
	  	widthAdjust.setEntries(new String[] {"0px","1px","2px","3px","4px","5px","6px","7px","8px","9px","10px","11px","12px","13px","14px","15px"});
	  	widthAdjust.setEntryValues(new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"});
	  	uiCat.addPreference(widthAdjust);
	  	
	  	ListPreference heightAdjust = new ListPreference(this);
	  	heightAdjust.setTitle("Key height adjust");
	  	heightAdjust.setSummary(prefs.getString("keyHeightAdjust","0") + "px. Kill KB to apply changes.");
	  	heightAdjust.setDefaultValue("0");
	  	heightAdjust.setPersistent(true);
	  	heightAdjust.setKey("keyHeightAdjust");
	  	heightAdjust.setEntries(new String[] {"0px","1px","2px","3px","4px","5px","6px","7px","8px","9px","10px","11px","12px","13px","14px","15px"});
	  	heightAdjust.setEntryValues(new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"});
	  	uiCat.addPreference(heightAdjust);
	  	
	  	CheckBoxPreference disableFullscreen = new CheckBoxPreference(this);
	  	disableFullscreen.setTitle("No landscape fullscreen");
	  	disableFullscreen.setSummary("Disables the fullscreen UI in landscape");
	  	disableFullscreen.setDefaultValue(false);
	  	disableFullscreen.setPersistent(true);
	  	disableFullscreen.setKey("noFullscreen");
	  	uiCat.addPreference(disableFullscreen);
	  	
	  	ListPreference volumeKeys = new ListPreference(this);
	  	volumeKeys.setTitle("Volume keys");
	  	// The summary shows the label, not the stored code: a stored "arrow" shows as "Dpad
	  	// up/down".
	  	volumeKeys.setSummary(getEntry(prefs.getString("volumeKeys","none")));
	  	volumeKeys.setDefaultValue("none");
	  	volumeKeys.setPersistent(true);
	  	volumeKeys.setKey("volumeKeys");
	  	// Uses the shared static arrays, so this list and getEntry agree on the code-to-label
	  	// mapping.
	  	volumeKeys.setEntries(entries);
	  	volumeKeys.setEntryValues(values);
	  	uiCat.addPreference(volumeKeys);
	  	
	  	CheckBoxPreference enterSend = new CheckBoxPreference(this);
	  	enterSend.setTitle("Enter to send");
	  	enterSend.setSummary("Only for stock messaging app");
	  	enterSend.setDefaultValue(false);
	  	enterSend.setPersistent(true);
	  	enterSend.setKey("enterSend");
	  	uiCat.addPreference(enterSend);
	  
	  	// Set after every preference is added, because each dependency is found by key on the
	  	// screen. The chain smileyHack, then customSmileysToggle, then customSmileys cascades:
	  	// unchecking smileyHack disables the toggle, and a disabled preference also disables its
	  	// own dependents.
	  	toggleSmileys.setDependency("smileyHack");
	  	swapSmileys.setDependency("smileyHack");
	  	smileys.setDependency("customSmileysToggle");
	  	domains.setDependency("customDomainsToggle");
	  	keyd.setDependency("customDomainsToggle");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Registration here pairs with the removal in onPause, so summary updates run only while this
	 * screen is showing.
	 */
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
	 * Keys outside the three branches, such as every checkbox, are ignored because their summaries
	 * are fixed text. Each handled key was added in onCreate, so findPreference finds it on this
	 * screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("customSmileys") || key.equals("keyDomain")
				|| key.equals("popupDomains")) getPreferenceScreen().findPreference(key).setSummary(prefs.getString(key,""));
		else if (key.equals("volumeKeys")) getPreferenceScreen().findPreference(key).setSummary(getEntry(prefs.getString(key,"")));
		else if (key.equals("keyHeightAdjust") || key.equals("keyWidthAdjust")) getPreferenceScreen().findPreference(key).setSummary(prefs.getString(key,"0")+"px. Kill KB to apply changes.");
	}
	
	// Maps a stored volume key value to its display label
	private String getEntry(String e) {
		// A linear scan over the four codes that returns the label at the matching index. If e
		// matches none, including an empty string or null (equals returns false for null), it
		// falls through to the fallback text.
		for (int i = 0; i < values.length;i++) {
			if (values[i].equals(e)) return entries[i];
		}
		return "Internal error";
	}
}
