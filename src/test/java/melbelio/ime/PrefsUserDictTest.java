/*
 * Opens the user dictionary screen from the main settings, then adds one word. The test exports it
 * to htcimedict.txt in external storage, clears the dictionary, and imports the word back. Each
 * step's result is taken from the toast it ends with, found by waiting for the toast count to
 * rise. The check at the end deletes the word again.
 */
package melbelio.ime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrefsUserDictTest {
	@Test
	public void theUsersWordsAreExportedClearedAndImportedBack() throws Exception {
		// opened from the main settings' "User dictionary" entry
		HTCIMESettings settings = Robolectric.setupActivity(HTCIMESettings.class);
		PreferenceScreen entries = settings.getPreferenceScreen();
		for (int i = 0; i < entries.getPreferenceCount(); i++)
			if ("User dictionary".equals(entries.getPreference(i).getTitle()))
				entries.getPreference(i).performClick(entries);
		// The screen is built from the intent the settings entry started, as the running app would
		// open it.
		PrefsUserDict screen = Robolectric.buildActivity(PrefsUserDict.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		XT9UDBHandler userDictionary = new XT9UDBHandler(screen);
		// 6 is the length of "quokka".
		userDictionary.addWord("quokka".toCharArray(), 6);

		assertEquals("1 words exported", click(screen, "Export dictionary"));
		// The export file holds one word per line.
		assertEquals("quokka\n", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "htcimedict.txt").toPath()), "UTF-8"));
		screen.findPreference("clearToggle").performClick(screen.getPreferenceScreen());
		assertEquals("1 words removed", click(screen, "Clear dictionary"));
		// The handler must see an empty dictionary after the clear.
		assertEquals(0, userDictionary.getWordCount());
		assertEquals("1 words imported", click(screen, "Import dictionary"));
		// The imported word is removed again, which also leaves the dictionary empty for later
		// runs.
		assertEquals(0, userDictionary.delWord("quokka".toCharArray()));
	}

	// clicks the entry with this title and waits for the toast its work ends with
	private static String click(PrefsUserDict screen, String title) throws InterruptedException {
		// The dictionary entries are children of the screen's first preference, a group.
		PreferenceGroup entries = (PreferenceGroup) screen.getPreferenceScreen().getPreference(0);
		// The toast count is read before the click, so a rise in it marks this entry's toast.
		int toasts = ShadowToast.shownToastCount();
		for (int i = 0; i < entries.getPreferenceCount(); i++)
			if (title.equals(entries.getPreference(i).getTitle()))
				entries.getPreference(i).performClick(screen.getPreferenceScreen());
		// Waits up to 5000 ms in 50 ms steps, at most 100 rounds. Each round runs the main looper,
		// then sleeps in real time so work done off the main thread can finish and post its toast.
		// If no toast comes, the latest earlier toast is returned.
		for (int waited = 0; ShadowToast.shownToastCount() == toasts && waited < 5000; waited += 50) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
