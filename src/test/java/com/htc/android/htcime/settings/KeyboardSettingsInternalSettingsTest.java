/*
 * Opens the internal keyboard settings screen and checks that five vibration lists show their
 * chosen entry as the summary. It then picks the period choice "1" and checks that the value is
 * stored under the same key and shown as the summary, and that MODIFIED ends at 3.
 */
package com.htc.android.htcime.settings;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import com.htc.android.htcime.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsInternalSettingsTest {
	@Test
	public void aVibrationChoiceIsStoredUnderTheKeyConfigDataReads() {
		ActivityController<KeyboardSettingsInternalSettings> controller =
				Robolectric.buildActivity(KeyboardSettingsInternalSettings.class).setup();
		KeyboardSettingsInternalSettings screen = controller.get();
		int[] keys = { R.string.prf_nonword_vibrator_times, R.string.prf_nonword_vibrator_period,
				R.string.prf_vibrator_times, R.string.prf_vibrator_period, R.string.prf_vibrator_threshold };
		for (int key : keys) {
			ListPreference list = (ListPreference) screen.findPreference(screen.getString(key));
			// Each list's summary must already equal the text of its current entry.
			assertEquals(list.getEntry(), list.getSummary());
		}

		ListPreference period = (ListPreference) screen.findPreference(screen.getString(R.string.prf_vibrator_period));
		// The value is set only when the listener accepts it, as a tap on the list does.
		if (period.getOnPreferenceChangeListener().onPreferenceChange(period, "1")) {
			period.setValue("1");
		}
		controller.pause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		assertEquals("1", prefs.getString(screen.getString(R.string.prf_vibrator_period), null));
		// Value "1" is index 1 in kb_vibrate_period, so the summary is that array's second item.
		assertEquals(screen.getResources().getStringArray(R.array.kb_vibrate_period)[1], period.getSummary());
		assertEquals(3, prefs.getInt("MODIFIED", 0));
	}
}
