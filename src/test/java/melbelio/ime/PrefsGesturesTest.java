package melbelio.ime;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsGesturesTest {
	@Test
	public void aChosenGestureIsStoredWhereStaticReadsIt() {
		PrefsGestures screen = Robolectric.setupActivity(PrefsGestures.class);
		assertEquals("melbelio.ime", screen.getPackageName());
		ListPreference swipeUp = (ListPreference) screen.findPreference("swipeUp");
		swipeUp.setValue("hide");

		String stored = PreferenceManager.getDefaultSharedPreferences(screen).getString("swipeUp", "none");
		assertEquals("hide", stored);
		assertEquals("Hide keyboard", swipeUp.getSummary());
		assertEquals(5, PrefsGestures.getActionCode(stored));
	}
}
