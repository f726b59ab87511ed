/*
 * Setting the up swipe to "hide" in the gesture screen must store "hide" in the default
 * preferences, show "Hide keyboard" as its summary, and map to action code 5. Setting the left
 * swipe to "delete" and then starting a keyboard must make a fast right-to-left swipe remove the
 * last word from "hello world ".
 */
package melbelio.ime;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import com.htc.android.htcime.KeyboardSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PrefsGesturesTest {
	private KeyboardSession session;

	@After
	public void finishSession() {
		if (session != null)
			session.finish();
	}

	@Test
	public void aChosenGestureIsStoredWhereStaticReadsIt() {
		PrefsGestures screen = Robolectric.setupActivity(PrefsGestures.class);
		// The screen must run under the package name "melbelio.ime".
		assertEquals("melbelio.ime", screen.getPackageName());
		ListPreference swipeUp = (ListPreference) screen.findPreference("swipeUp");
		swipeUp.setValue("hide");

		// Read back from the default preferences, where setValue stored it.
		String stored = PreferenceManager.getDefaultSharedPreferences(screen).getString("swipeUp", "none");
		assertEquals("hide", stored);
		assertEquals("Hide keyboard", swipeUp.getSummary());
		assertEquals(5, PrefsGestures.getActionCode(stored));
	}

	@Test
	public void aSwipeLeftSetToDeleteLastWordDeletesItFromTheField() throws Exception {
		// The gesture screen is set up, changed and taken through its ending before the keyboard
		// starts, so the setting is stored before it is read.
		ActivityController<PrefsGestures> screen = Robolectric.buildActivity(PrefsGestures.class).setup();
		((ListPreference) screen.get().findPreference("swipeLeft")).setValue("delete");
		screen.pause().stop().destroy();
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		// The tap results are not checked; only the field's text at the end matters.
		for (char c : "hello world ".toCharArray())
			session.tap(c);

		// a finger drawn quickly from right to left across the letter rows
		View keyboard = (View) session.service.getShareData().mCurrSIP;
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Six events 10 ms apart at y 90: x runs 260, 220, 180, 140, 100, 60, which is 200 px
			// in 50 ms.
			MotionEvent event = MotionEvent.obtain(start, start + 10 * i, action, 260 - 40 * i, 90, 0);
			keyboard.dispatchTouchEvent(event);
			event.recycle();
		}
		KeyboardSession.idle();
		// Only "world " goes, so the text ends as "hello ".
		assertEquals("hello ", session.text());
	}
}
