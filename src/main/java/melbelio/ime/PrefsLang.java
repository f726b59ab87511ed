/*
 * Lets the user choose which of fifteen keyboard languages are offered, and derives from those
 * checkboxes the language names and numeric codes used elsewhere. Each checkbox is keyed by its
 * language name with default true; getLangs and getVals read the same keys in the same order,
 * giving parallel lists where the name at index i has the code at index i. The change listener
 * rebuilds htcLangPref's entries from those lists, the next and previous helpers cycle the stored
 * keyboard_language code through them, and localeLanguagePicker fills the static table and seeds
 * keyboard_language when absent.
 */
package melbelio.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

public class PrefsLang extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * When other code sets this list, every preference change while this screen is resumed rewrites
   * its entries; while it is null the listener does nothing.
   */
  static public ListPreference htcLangPref = null;

  /**
   * Written only by localeLanguagePicker: the count of used rows in mSettingsLocaleData, whose row
   * i holds a language name at [0] and its code at [1].
   */
  static public int mSettingsLocaleNumber;
  static public String[][] mSettingsLocaleData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PreferenceScreen s = getPreferenceManager().createPreferenceScreen(this);
    setPreferenceScreen(s);

    PreferenceCategory c = new PreferenceCategory(this);
    c.setTitle("Language selection");
    c.setSummary("Only checked entries will be available");
    s.addPreference(c);

    // Keys equal the titles and must match the names read in getLangs, getVals and
    // localeLanguagePicker; all default to true so a fresh install offers every language.
    CheckBoxPreference p;

    p = new CheckBoxPreference(this);
    p.setTitle("Czech");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Czech");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Danish");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Danish");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Dutch");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Dutch");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("English");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("English");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("French");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("French");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("German");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("German");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Greek");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Greek");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Italian");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Italian");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Norwegian");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Norwegian");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Polish");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Polish");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Portuguese");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Portuguese");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Russian");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Russian");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Spanish");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Spanish");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Swedish");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Swedish");
    c.addPreference(p);

    p = new CheckBoxPreference(this);
    p.setTitle("Turkish");
    p.setDefaultValue(true);
    p.setPersistent(true);
    p.setKey("Turkish");
    c.addPreference(p);


  }

  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Set up a listener whenever a key changes
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Unregister the listener
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * Runs on any key change, not only language ones, and rebuilds the whole entry list each time.
   */
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if (htcLangPref != null) {
      List<String> langs = getLangs(this);
      List<String> vals = getVals(this);
      // With nothing checked, English is used, as in localeLanguagePicker.
      if (langs.isEmpty()) {
        langs.add("English");
        vals.add("0");
      }
      htcLangPref.setEntries(langs.toArray(new String[langs.size()]));
      // langs.size() also sizes the value array because both lists come from the same checks in
      // the same order, so they have equal length.
      htcLangPref.setEntryValues(vals.toArray(new String[langs.size()]));
    }
  }

  /**
   * English is placed first, ahead of the alphabetical order shown on screen, so it is index 0
   * whenever checked; an unset key counts as checked.
   */
  static private List<String> getLangs(Context context) {
    List<String> langs = new ArrayList<String>();
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
    if (p.getBoolean("English", true)) {
      langs.add("English");
    }
    if (p.getBoolean("Czech", true)) {
      langs.add("Czech");
    }
    if (p.getBoolean("Danish", true)) {
      langs.add("Danish");
    }
    if (p.getBoolean("Dutch", true)) {
      langs.add("Dutch");
    }
    if (p.getBoolean("French", true)) {
      langs.add("French");
    }
    if (p.getBoolean("German", true)) {
      langs.add("German");
    }
    if (p.getBoolean("Greek", true)) {
      langs.add("Greek");
    }
    if (p.getBoolean("Italian", true)) {
      langs.add("Italian");
    }
    if (p.getBoolean("Norwegian", true)) {
      langs.add("Norwegian");
    }
    if (p.getBoolean("Polish", true)) {
      langs.add("Polish");
    }
    if (p.getBoolean("Portuguese", true)) {
      langs.add("Portuguese");
    }
    if (p.getBoolean("Russian", true)) {
      langs.add("Russian");
    }
    if (p.getBoolean("Spanish", true)) {
      langs.add("Spanish");
    }
    if (p.getBoolean("Swedish", true)) {
      langs.add("Swedish");
    }
    if (p.getBoolean("Turkish", true)) {
      langs.add("Turkish");
    }
    return langs;
  }

  /**
   * Must mirror getLangs entry by entry: the code added here at position i belongs to the name
   * added there at i, and these codes are the strings stored under keyboard_language.
   */
  static private List<String> getVals(Context context) {
    List<String> vals = new ArrayList<String>();
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
    if (p.getBoolean("English", true)) {
      vals.add("0");
    }
    if (p.getBoolean("Czech", true)) {
      vals.add("7");
    }
    if (p.getBoolean("Danish", true)) {
      vals.add("8");
    }
    if (p.getBoolean("Dutch", true)) {
      vals.add("11");
    }
    if (p.getBoolean("French", true)) {
      vals.add("1");
    }
    if (p.getBoolean("German", true)) {
      vals.add("2");
    }
    if (p.getBoolean("Greek", true)) {
      vals.add("17");
    }
    if (p.getBoolean("Italian", true)) {
      vals.add("3");
    }
    if (p.getBoolean("Norwegian", true)) {
      vals.add("10");
    }
    if (p.getBoolean("Polish", true)) {
      vals.add("13");
    }
    if (p.getBoolean("Portuguese", true)) {
      vals.add("5");
    }
    if (p.getBoolean("Russian", true)) {
      vals.add("6");
    }
    if (p.getBoolean("Spanish", true)) {
      vals.add("4");
    }
    if (p.getBoolean("Swedish", true)) {
      vals.add("9");
    }
    if (p.getBoolean("Turkish", true)) {
      vals.add("15");
    }
    return vals;
  }

  static public String getLanguageName(Context context, String value) {
    // Code "0" maps to English even when English is unchecked, matching the fallback used when
    // nothing is checked.
    if (value.equals("0")) {
      return "English";
    }
    List<String> langs = getLangs(context);
    List<String> vals = getVals(context);
    for (int i = 0; i < vals.size(); i++) {
      if (vals.get(i).equals(value)) {
        return langs.get(i);
      }
    }
    // Any other code that is unknown or whose language is unchecked gives "Unknown", e.g. "7" with
    // Czech turned off.
    return "Unknown";
  }

  static public String getNextLanguage(Context context) {
    if (context == null) {
      return "0";
    }
    List<String> vals = getVals(context);
    // Empty only when every language is unchecked; "0" then selects English.
    if (vals.size() == 0) {
      return "0";
    }
    String current = PreferenceManager.getDefaultSharedPreferences(context).getString(
        "keyboard_language", "0");
    // Stops one short of the end so a match on the last code falls through and wraps to the first;
    // a current code not in the list also yields the first. With codes [0, 7, 8]: current 7 gives
    // 8, current 8 gives 0.
    for (int i = 0; i < vals.size() - 1; i++) {
      if (vals.get(i).equals(current)) {
        return vals.get(i + 1);
      }
    }
    return vals.get(0);
  }

  static public String getPreviousLanguage(Context context) {
    if (context == null) {
      return "0";
    }
    List<String> vals = getVals(context);
    if (vals.size() == 0) {
      return "0";
    }
    String current = PreferenceManager.getDefaultSharedPreferences(context).getString(
        "keyboard_language", "0");
    // Mirror of getNextLanguage: the loop stops above index 0, so the first code, or one not in
    // the list, wraps to the last. With [0, 7, 8]: current 7 gives 0, current 0 gives 8.
    for (int i = vals.size() - 1; i > 0; i--) {
      if (vals.get(i).equals(current)) {
        return vals.get(i - 1);
      }
    }
    return vals.get(vals.size() - 1);
  }

  /**
   * Builds the name and code table in a local array, in the same order and with the same codes as
   * getLangs and getVals, publishes it to the static fields once complete, then returns the
   * current keyboard_language as an int.
   */
  static public int localeLanguagePicker(Context context) 
  {
    // At most fifteen rows are filled; rows past the count stay null, so readers must stop at
    // mSettingsLocaleNumber.
    String[][] mSettingsLocaleData_Copy = new String[19][2];
    int mSettingsLocaleNumber_Copy = 0;

    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

    if (p.getBoolean("English",  true)) 
    {
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "English";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "0";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Czech",  true)) 
    {
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Czech";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "7";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Danish",  true)) 
    {
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Danish";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "8";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Dutch",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Dutch";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "11";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("French",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "French";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "1";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("German",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "German";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "2";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Greek",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Greek";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "17";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Italian",  true)) 
    {
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Italian";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "3";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Norwegian",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Norwegian";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "10";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Polish",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Polish";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "13";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Portuguese",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Portuguese";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "5";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }


    if (p.getBoolean("Russian",  true)) 
    {
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Russian";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "6";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Spanish",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Spanish";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "4";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Swedish",  true)) 
    {
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Swedish";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "9";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    if (p.getBoolean("Turkish",  true)) 
    {

      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][0] = "Turkish";
      mSettingsLocaleData_Copy[mSettingsLocaleNumber_Copy][1] = "15";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }



    // With nothing checked, row 0 becomes English, so the count is at least 1 afterward.
    if (0 == mSettingsLocaleNumber_Copy) 
    {
      mSettingsLocaleData_Copy[0][0] = "English";
      mSettingsLocaleData_Copy[0][1] = "0";
      mSettingsLocaleNumber_Copy = mSettingsLocaleNumber_Copy + 1;
    }

    mSettingsLocaleData = mSettingsLocaleData_Copy;
    mSettingsLocaleNumber = mSettingsLocaleNumber_Copy;

    String ss = "keyboard_language";
    // Seeds the key only when absent, using the first available code; an existing value is kept
    // even if its language has since been unchecked.
    if (!p.contains(ss)) {
      p.edit().putString(ss, mSettingsLocaleData_Copy[0][1]).commit();
      Static.log("Current language not set, defaulting to " + mSettingsLocaleData_Copy[0][1] + " " + mSettingsLocaleData_Copy[0][0]);
    }
    
    String ret = p.getString("keyboard_language", "0");
    // The stored string must be a decimal integer, or Integer.valueOf throws
    // NumberFormatException.
    return (Integer.valueOf(ret)).intValue(); 
  }
}
