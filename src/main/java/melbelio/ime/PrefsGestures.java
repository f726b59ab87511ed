/*
 * Builds a gestures screen where each swipe direction and a triple comma map to an action picked
 * from a list, plus checkboxes for swiping while composing and for which keyboards take part in
 * cycling. Each list shows its current action's label as its summary; while the activity is
 * resumed it listens for changes and rewrites the changed list's summary through getEntry. The
 * static parallel arrays hold labels and stored values, and getActionCode turns a stored value
 * into its index for callers.
 */
package melbelio.ime;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class PrefsGestures extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * entries[i] is the label for values[i]; both arrays must keep the same length and order,
   * because getEntry pairs them by index and getActionCode returns that index, e.g. "hide" is 5.
   */
  static public String[] entries = { "None", "Delete last word", "Delete last sentence",
      "Cursor before word", "Cursor after word", "Hide keyboard", "Shift", "Voice input",
      "Cycle language", "Cycle keyboard", "Toggle QWERTY prediction" };
  static public String[] values = { "none", "delete", "deleteS", "moveBefore", "moveAfter", "hide",
      "shift", "voice", "cycleLang", "cycleKB", "qwertyPrediction" };
  /**
   * The NoShift pair drops shift and both cursor moves; every value left also appears in values,
   * so getEntry and getActionCode, which search only the full arrays, still resolve it, e.g.
   * "voice" is 7 in either list.
   */
  static public String[] entriesNoShift = { "None", "Delete last word", "Delete last sentence",
      "Hide keyboard", "Voice input", "Cycle language", "Cycle keyboard", "Toggle QWERTY prediction" };
  static public String[] valuesNoShift = { "none", "delete", "deleteS", "hide", "voice", "cycleLang", "cycleKB", "qwertyPrediction" };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read before the screen exists so each list's first summary shows its stored action; an unset
    // key gives "none", shown as "None".
    SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

    PreferenceScreen s = getPreferenceManager().createPreferenceScreen(this);
    setPreferenceScreen(s);
    PreferenceCategory c = new PreferenceCategory(this);
    c.setTitle("Gestures");
    s.addPreference(c);
    CheckBoxPreference cb = new CheckBoxPreference(this);
    cb.setTitle("Swipe when composing");
    cb.setSummary("Enable to allow swipes when dictionary is showing");
    cb.setDefaultValue(true);
    cb.setPersistent(true);
    cb.setKey("swipeWhenComposing");
    c.addPreference(cb);

    ListPreference lp = new ListPreference(this);
    lp.setKey("swipeUp");
    lp.setTitle("Swipe up");
    lp.setSummary(getEntry(prefs.getString("swipeUp", "none")));
    lp.setDefaultValue("none");
    lp.setEntries(entries);
    lp.setEntryValues(values);
    c.addPreference(lp);

    lp = new ListPreference(this);
    lp.setKey("swipeDown");
    lp.setTitle("Swipe down");
    lp.setSummary(getEntry(prefs.getString("swipeDown", "none")));
    lp.setDefaultValue("none");
    lp.setEntries(entries);
    lp.setEntryValues(values);
    c.addPreference(lp);

    lp = new ListPreference(this);
    lp.setKey("swipeLeft");
    lp.setTitle("Swipe left");
    lp.setSummary(getEntry(prefs.getString("swipeLeft", "none")));
    lp.setDefaultValue("none");
    lp.setEntries(entries);
    lp.setEntryValues(values);
    c.addPreference(lp);

    lp = new ListPreference(this);
    lp.setKey("swipeRight");
    lp.setTitle("Swipe right");
    lp.setSummary(getEntry(prefs.getString("swipeRight", "none")));
    lp.setDefaultValue("none");
    lp.setEntries(entries);
    lp.setEntryValues(values);
    c.addPreference(lp);

    lp = new ListPreference(this);
    lp.setKey("tripleComma");
    lp.setTitle("Triple comma");
    lp.setSummary(getEntry(prefs.getString("tripleComma", "none")));
    lp.setDefaultValue("none");
    lp.setEntries(entriesNoShift);
    lp.setEntryValues(valuesNoShift);
    c.addPreference(lp);

    c = new PreferenceCategory(this);
    c.setTitle("Cycle keyboard");
    s.addPreference(c);

    // These keys start with kbCycle, which the change listener skips.
    CheckBoxPreference cp = new CheckBoxPreference(this);
    cp.setTitle("QWERTY");
    cp.setKey("kbCycleQ");
    cp.setDefaultValue(true);
    cp.setPersistent(true);
    c.addPreference(cp);

    cp = new CheckBoxPreference(this);
    cp.setTitle("Compact QWERTY");
    cp.setKey("kbCycleCQ");
    cp.setDefaultValue(true);
    cp.setPersistent(true);
    c.addPreference(cp);

    cp = new CheckBoxPreference(this);
    cp.setTitle("Phone keypad");
    cp.setKey("kbCycleP");
    cp.setDefaultValue(true);
    cp.setPersistent(true);
    c.addPreference(cp);

  }

  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

  /**
   * Listening is limited to the resumed period and matched by unregistering in onPause, so
   * summaries update only while this screen is in front.
   */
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

  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // These keys hold booleans, so the getString call below would throw ClassCastException for
    // them; they also have no list summary to refresh.
    if (key.equals("swipeWhenComposing") || key.startsWith("kbCycle")) {
      return;
    }

    // A missing value falls back to "error", which getEntry turns into "Internal error".
    getPreferenceScreen().findPreference(key).setSummary(getEntry(prefs.getString(key, "error")));
  }


  /**
   * Linear search over values that returns the label at the matching index, or "Internal error"
   * when the value is not among them.
   */
  private String getEntry(String value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(value)) {
        return entries[i];
      }
    }
    return "Internal error";
  }

  /**
   * Returns the position of value in values, e.g. "cycleLang" gives 8; an unknown string or null
   * gives -1, since values[i].equals(null) is false.
   */
  static public int getActionCode(String value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }
}
