/*
 * Chooses the phone keypad and Greek in the settings screen started as the launcher would, then
 * closes that screen. A keyboard started afterwards must be the 12-key keypad and type 'α'.
 * Separately, clicking the mods screen's "Browser hack" checkbox must store false in the
 * "sampleuser" preferences, and that screen must hold four preferences.
 */
package melbelio.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.ezsip.Port12KeySIPView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {
	private KeyboardSession session;

	@After
	public void finishSession() {
		if (session != null)
			session.finish();
	}

	@Test
	public void theTypeAndLanguageChosenThereAreUsedAtTheKeyboardsNextStart() throws Exception {
		// as the launcher opens the settings
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("melbelio.ime", "melbelio.ime.HTCIMESettings");
		// The intent is the one a launcher sends, so the screen starts as it does from the home
		// screen.
		ActivityController<HTCIMESettings> settings = Robolectric.buildActivity(HTCIMESettings.class, launch).setup();
		choose(settings.get(), "Keyboard type", "Phone keypad");
		choose(settings.get(), "Keyboard language", "Greek");
		// The settings screen is taken through its whole ending before the keyboard starts, so the
		// choices are already stored.
		settings.pause().stop().destroy();

		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		// the keypad with the Greek letters
		assertTrue(session.service.getShareData().mCurrSIP instanceof Port12KeySIPView);
		// A tap on 'α' works only if the Greek letters are on the keypad.
		assertTrue(session.tap('α'));
		assertEquals("α", session.text());
	}

	@Test
	public void theModsScreenShowsEachOptionAndStoresAChoice() {
		Prefs screen = Robolectric.setupActivity(Prefs.class);
		CheckBoxPreference browserHack = (CheckBoxPreference) screen.findPreference("browserHack");
		assertEquals("Browser hack", browserHack.getTitle());
		// The click flips the checkbox, which the assertion below expects to be stored as false.
		browserHack.performClick(screen.getPreferenceScreen());
		assertEquals(4, screen.getPreferenceScreen().getPreferenceCount());
		assertFalse(screen.getSharedPreferences("sampleuser", 0).getBoolean("browserHack", true));
	}

	// clicks the list with this title and picks the entry from its dialog
	private static void choose(PreferenceActivity screen, String title, String entry) {
		// Clicks every top-level preference whose title matches, which opens its list dialog.
		for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++)
			if (title.equals(screen.getPreferenceScreen().getPreference(i).getTitle()))
				screen.getPreferenceScreen().getPreference(i).performClick(screen.getPreferenceScreen());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks the entry by its position in the latest dialog's items.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(entry));
	}
}
