/*
 * Builds, in code, a settings screen of four checkboxes whose values persist under the keys
 * showBar, enterSend, browserHack and voiceHack. The values go to a named private preferences file
 * rather than the default one, so any code reading these keys must open that same file name.
 */
package melbelio.ime;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class Prefs extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The name and mode must be set before the screen below is created and its preferences are
    // bound, or they would persist to the default file.
    getPreferenceManager().setSharedPreferencesName("sampleuser");
    getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
    setTitle("Mods by sampleuser@xda");

    PreferenceScreen s = getPreferenceManager().createPreferenceScreen(this);
    setPreferenceScreen(s);

    CheckBoxPreference c0 = new CheckBoxPreference(this);
    c0.setTitle("Show word candidates bar");
    c0.setSummary("Custom imitation of stock keyboard");
    c0.setDefaultValue(false);
    c0.setPersistent(true);
    c0.setKey("showBar");
    // The order values fix the on-screen sequence 0 to 3 independently of the order of
    // addPreference calls.
    c0.setOrder(0);
    s.addPreference(c0);

    CheckBoxPreference c1 = new CheckBoxPreference(this);
    c1.setTitle("Enter to send");
    c1.setSummary("Only for stock messaging app");
    c1.setDefaultValue(false);
    c1.setPersistent(true);
    c1.setKey("enterSend");
    c1.setOrder(1);
    s.addPreference(c1);

    CheckBoxPreference c2 = new CheckBoxPreference(this);
    c2.setTitle("Browser hack");
    c2.setSummary("Enable prediction for most browser forms");
    // Unlike the first two options, the browser and voice options default to on.
    c2.setDefaultValue(true);
    c2.setPersistent(true);
    c2.setKey("browserHack");
    c2.setOrder(2);
    s.addPreference(c2);

    CheckBoxPreference c3 = new CheckBoxPreference(this);
    c3.setTitle("Voice hack");
    c3.setSummary("Enable voice button in more (not all) keyboards");
    c3.setDefaultValue(true);
    c3.setPersistent(true);
    c3.setKey("voiceHack");
    c3.setOrder(3);

    s.addPreference(c3);

    onContentChanged();
  }

  /**
   * Only delegates to the superclass.
   */
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

}
