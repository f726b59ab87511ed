/*
 * Checks that the settings screen's Tools entries round-trip preferences through a text file in
 * external storage. It sets two preferences and exports them, then changes both values and appends
 * a newline to the file. Finally it imports and expects the exported values back, with each step's
 * toast confirming it. The change must come after the export, or the import could not be told
 * apart from no import.
 */
package melbelio.ime;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsToolsTest {
	@Test
	public void exportedSettingsAreImportedBack() throws Exception {
		// the preferences are read afresh, as in a new process
		Static.prefs = null;
		HTCIMESettings screen = Robolectric.setupActivity(HTCIMESettings.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		prefs.edit().putString("vibrationLength", "60").putBoolean("vibrationLengthToggle", true).commit();
		PreferenceScreen root = screen.getPreferenceScreen();
		// If no top-level preference is titled "Tools", this stays null and the clicks below fail.
		PreferenceCategory tools = null;
		for (int i = 0; i < root.getPreferenceCount(); i++)
			if ("Tools".equals(root.getPreference(i).getTitle()))
				tools = (PreferenceCategory) root.getPreference(i);

		// The first entry exports and the second imports, as the toasts checked after each show.
		click(tools.getPreference(0));
		assertEquals("Settings exported", ShadowToast.getTextOfLatestToast());
		prefs.edit().putString("vibrationLength", "90").putBoolean("vibrationLengthToggle", false).commit();
		// saved again by a text editor, which ends the file with a newline
		Files.write(new File(Environment.getExternalStorageDirectory(), "htcimesettings.txt").toPath(),
				"\n".getBytes(), StandardOpenOption.APPEND);

		click(tools.getPreference(1));
		assertEquals("Settings imported, kill keyboard to load them.", ShadowToast.getTextOfLatestToast());
		assertEquals("60", prefs.getString("vibrationLength", null));
		assertEquals(true, prefs.getBoolean("vibrationLengthToggle", false));
	}

	/**
	 * Invokes the click listener directly, skipping any UI dispatch.
	 */
	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}
}
