/*
 * Sets the right swipe to cycle the language, types "zoo yes" and swipes right across the current
 * keyboard. After that, the stored keyboard language must be "7", and a following tap must add
 * straight onto the existing text.
 */
package melbelio.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.htc.android.htcime.KeyboardSession;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	private KeyboardSession session;

	@Before
	public void htcPortraitDevice() {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
	}

	@After
	public void finishSession() {
		session.finish();
	}

	@Test
	public void aSwipeThatCyclesTheLanguageKeepsTheComposingWord() throws Exception {
		// Committed before the session starts, so the keyboard reads the swipe setting when it
		// comes up.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("swipeRight", "cycleLang").commit();
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		for (char c : "zoo yes".toCharArray())
			assertTrue(session.tap(c));

		swipeRight((View) session.service.getShareData().mCurrSIP);
		// Lets a second of main-looper time pass, so work the language change posted has run
		// before the setting is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("7", PreferenceManager.getDefaultSharedPreferences(session.service).getString("keyboard_language", ""));
		assertTrue(session.tap('a'));
		// The 'a' lands right after "yes", with no space or loss, so the word being composed
		// survived the language change.
		assertEquals("zoo yesa", session.text());
	}

	// a finger drawn 200 px to the right across the keyboard in 100 ms
	private static void swipeRight(View keyboard) {
		// Eleven events 10 ms apart: DOWN at x 40, nine MOVEs, then UP at x 240 after 100 ms, all
		// at half the keyboard's height.
		long down = SystemClock.uptimeMillis();
		float y = keyboard.getHeight() / 2f;
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, 40 + 20 * i, y, 0);
			keyboard.dispatchTouchEvent(event);
			event.recycle();
		}
		KeyboardSession.idle();
	}
}
