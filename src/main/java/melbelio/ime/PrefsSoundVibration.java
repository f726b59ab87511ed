/*
 * Builds, in code, one settings category for key sound and vibration: toggles that enable
 * dependent entries, a volume percentage, a vibration length in milliseconds and four text entries
 * holding sound file paths. Each entry's summary is filled from its stored value while the screen
 * is built, and onSharedPreferenceChanged refreshes it after each save; that listener is active
 * only between onResume and onPause. onPreferenceChange checks the two numeric entries before they
 * are saved. An out-of-range or unparsable value is never stored, so its summary keeps showing the
 * last accepted value.
 */
package melbelio.ime;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

public class PrefsSoundVibration extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceManager man = getPreferenceManager();
		PreferenceScreen root = man.createPreferenceScreen(this);
		setPreferenceScreen(root);
		
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle("Sound & vibration");
		root.addPreference(category);
		
		CheckBoxPreference checkbox = null;

		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Custom sound level");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("soundLevelToggle");
		category.addPreference(checkbox);
		
		EditTextPreference etp = new EditTextPreference(this);
		etp.setTitle("Sound volume");
		// The summary reads the stored string with the same "40" fallback as the default value, so
		// an unset key shows "40%".
		etp.setSummary(root.getSharedPreferences().getString("soundLevel", "40") + "%");
		etp.setDialogTitle("Sound volume");
		etp.setDialogMessage("Enter an integer between 0 and 100");
		etp.setDefaultValue("40");
		etp.setPersistent(true);
		etp.setKey("soundLevel");
		// Only sets the dialog's keyboard to numeric; the allowed range is enforced in
		// onPreferenceChange.
		etp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		etp.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
		category.addPreference(etp);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Ignore silent mode");
		checkbox.setSummary("Achieved by identifying sound as music. Kill KB to apply changes.");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("ignoreSilentMode");
		category.addPreference(checkbox);
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Custom sounds");
		checkbox.setSummary("Kill KB to apply any changes.");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("customSounds");
		category.addPreference(checkbox);
		
		etp = new EditTextPreference(this);
		etp.setTitle("Normal key");
		// An empty stored path is turned into the default label by getPathSummary, so an unset key
		// still shows readable text.
		etp.setSummary(getPathSummary(root.getSharedPreferences().getString("keySoundNormal", "")));
		etp.setDialogTitle("Normal key");
		etp.setDialogMessage("Enter path (ex: '/sdcard/sounds/sound.ogg' or '/data/local/sound.ogg'). Leave empty for default.");
		etp.setDefaultValue("");
		etp.setPersistent(true);
		etp.setKey("keySoundNormal");
		etp.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		etp.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
		category.addPreference(etp);
		// The dependency is set after customSounds has been added, so this path entry is greyed
		// out while that checkbox is unchecked.
		etp.setDependency("customSounds");
		
		etp = new EditTextPreference(this);
		etp.setTitle("Space");
		etp.setSummary(getPathSummary(root.getSharedPreferences().getString("keySoundSpace", "")));
		etp.setDialogTitle("Space");
		etp.setDialogMessage("Enter path (ex: '/sdcard/sounds/sound.ogg' or '/data/local/sound.ogg'). Leave empty for default.");
		etp.setDefaultValue("");
		etp.setPersistent(true);
		etp.setKey("keySoundSpace");
		etp.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		etp.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
		category.addPreference(etp);
		etp.setDependency("customSounds");
		
		etp = new EditTextPreference(this);
		etp.setTitle("Backspace");
		etp.setSummary(getPathSummary(root.getSharedPreferences().getString("keySoundBackspace", "")));
		etp.setDialogTitle("Backspace");
		etp.setDialogMessage("Enter path (ex: '/sdcard/sounds/sound.ogg' or '/data/local/sound.ogg'). Leave empty for default.");
		etp.setDefaultValue("");
		etp.setPersistent(true);
		etp.setKey("keySoundBackspace");
		etp.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		etp.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
		category.addPreference(etp);
		etp.setDependency("customSounds");
		
		etp = new EditTextPreference(this);
		etp.setTitle("Enter");
		etp.setSummary(getPathSummary(root.getSharedPreferences().getString("keySoundEnter", "")));
		etp.setDialogTitle("Enter");
		etp.setDialogMessage("Enter path (ex: '/sdcard/sounds/sound.ogg' or '/data/local/sound.ogg'). Leave empty for default.");
		etp.setDefaultValue("");
		etp.setPersistent(true);
		etp.setKey("keySoundEnter");
		etp.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		etp.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
		category.addPreference(etp);
		etp.setDependency("customSounds");
		
		checkbox = new CheckBoxPreference(this);
		checkbox.setTitle("Custom vibration length");
		checkbox.setDefaultValue(false);
		checkbox.setPersistent(true);
		checkbox.setKey("vibrationLengthToggle");
		category.addPreference(checkbox);
		
		etp = new EditTextPreference(this);
		etp.setTitle("Vibration length");
		// As with the volume, the "35" fallback matches the default value, so an unset key shows
		// "35 ms".
		etp.setSummary(root.getSharedPreferences().getString("vibrationLength", "35") + " ms");
		etp.setDialogTitle("Vibration length");
		etp.setDialogMessage("Enter a positive integer (ms)");
		etp.setDefaultValue("35");
		etp.setPersistent(true);
		etp.setKey("vibrationLength");
		etp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		etp.getEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
		category.addPreference(etp);
		
		// findPreference can find both entries only because each has already been added to the
		// screen; unchecking a toggle disables its value entry.
		root.findPreference("soundLevel").setDependency("soundLevelToggle");
		root.findPreference("vibrationLength").setDependency("vibrationLengthToggle");
		// Only these two entries get the validating listener; the path entries and checkboxes save
		// whatever the user enters.
		root.findPreference("soundLevel").setOnPreferenceChangeListener(this);
		root.findPreference("vibrationLength").setOnPreferenceChangeListener(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with onPause, so summaries follow saves only while this screen is
		// in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("soundLevel")) {
			// Runs after the value has been saved. The "error" fallback appears only if nothing is
			// stored under the key.
			getPreferenceScreen().findPreference(key).setSummary(sharedPreferences.getString(key, "error") + "%");
		}
		else if (key.equals("vibrationLength")) {
			getPreferenceScreen().findPreference(key).setSummary(sharedPreferences.getString(key, "error") + " ms");
		}
		else if (key.startsWith("keySound")) {
			// The prefix matches the four path keys, keySoundNormal, keySoundSpace,
			// keySoundBackspace and keySoundEnter, and getPathSummary renders them the same way as
			// in onCreate.
			getPreferenceScreen().findPreference(key).setSummary(getPathSummary(sharedPreferences.getString(key, "")));
		}
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("soundLevel") ||
			preference.getKey().equals("vibrationLength"))
		{
			// -1 acts as a sentinel: if parsing fails, val stays -1 and both range checks reject
			// it. For example, "150" for soundLevel is refused because it exceeds 100, an empty
			// string or a number too large for an int throws and is refused, and "0" passes both
			// checks.
			int val = -1;
			try {val = Integer.valueOf(newValue.toString());} catch (Exception e) {Static.log(e.toString());}
			if (preference.getKey().equals("soundLevel")) {
				// Returning false cancels the save, so the stored value and its summary stay as
				// they were.
				if (val < 0 || val > 100) return false;
			}
			else if (preference.getKey().equals("vibrationLength")) {
				// Vibration length has only a lower bound, so 0 and any larger int are accepted.
				if (val < 0) return false;
			}
			else {
				return false;
			}
		}
		// Values for any other key are accepted unchanged.
		return true;
	}
	/**
	 * val must not be null, because trim would throw; callers pass getString results with an empty
	 * fallback. Trimming only affects the displayed text, so "  " shows the default label, while "
	 * /sdcard/a.ogg" shows "/sdcard/a.ogg" and the stored string keeps its spaces.
	 */
	private String getPathSummary(String val) {
		val = val.trim();
		if (val.length() == 0) return "Default HTC";
		else return val;
	}
}
