/*
 * Follows the main settings list to the tutorial and the user dictionary editor. The tutorial test
 * starts the input method service itself. For each tutorial screen it connects the screen's text
 * field to that service and adds the keyboard view. Taps and holds are sent as touches on the
 * current SIP view, and idle advances the main looper so the tutorial's timed bubbles and screen
 * changes happen. The screen field holds the current activity, which open destroys before building
 * the next one.
 */
package com.htc.android.htcime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.R;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;
import com.htc.android.htcime.util.UDBEntry;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/**
 * The entries of the keyboard settings that open the tutorial and the user dictionary editor.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsTest {
	/**
	 * Set by tapSettingsEntry and replaced by each open call.
	 */
	private ActivityController<? extends Activity> screen;
	/**
	 * Only the tutorial test creates it, so stopKeyboard checks for null.
	 */
	private ServiceController<? extends Service> keyboard;
	private EditText field;

	@After
	public void stopKeyboard() {
		if (keyboard != null)
			keyboard.destroy();
		// Cleared so the visible-windows setting does not carry into other tests.
		System.clearProperty("robolectric.areWindowsMarkedVisible");
	}

	@Test
	public void theTutorialRunsFromTheSettingsEntryToItsEnd() throws Exception {
		// the tutorial shows its bubbles (and their buttons) only on a window that is shown
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		Intent intent = new Intent(InputMethod.SERVICE_INTERFACE);
		// The first service answering the input method action is taken and built from its class
		// name.
		ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0).serviceInfo;
		intent.setClassName(info.packageName, info.name);
		keyboard = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();

		open(tapSettingsEntry(R.string.settings_tutorial), "melbelio.ime.tutorial.RegionalCorrection");
		for (char c : "simple ".toCharArray())
			tap(c, c == ' ' ? 4500 : 500);
		assertEquals("SIMPLE ", field.getText().toString());
		// The pause gives the tutorial time to show its next bubble before Yes is pressed.
		idle(1000);
		open(yes(), "melbelio.ime.tutorial.LongPress");
		idle(1000);
		// A hold on a offers Ä and a hold on f offers $; each slide picks one.
		longPress('a', "Ä");
		longPress('f', "$");
		open(yes(), "melbelio.ime.tutorial.MoreRegionalCorrection");
		for (String word : new String[] { "magic ", "innovation ", "creative " }) {
			idle(3000);
			for (char c : word.toCharArray())
				tap(c, 500);
		}
		// The last message quotes the typed "CREATIVR" and the word it was corrected to.
		assertNotNull(shown("You typed \"CREATIVR\" and got \"CREATIVE\"."));
		tap(-16, 1500); // the close key, as the smiley option makes it
		// The close key ends the tutorial by finishing its screen.
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void theEditorEntryListsTheUsersWords() {
		XT9UDBHandler dictionary = new XT9UDBHandler(RuntimeEnvironment.getApplication());
		dictionary.addWord("zorbing".toCharArray(), 7);
		Intent intent = tapSettingsEntry(R.string.settings_udb_editor);
		assertEquals("melbelio.ime.util.UDBEditor", intent.getComponent().getClassName());

		ListView words = Robolectric.buildActivity(melbelio.ime.util.UDBEditor.class, intent).setup().get()
				.findViewById(R.id.word_list);
		String listed = "";
		// Position 0 is skipped; only rows from 1 on are read as UDBEntry words.
		for (int i = 1; i < words.getCount(); i++)
			listed += ((UDBEntry) words.getItemAtPosition(i)).word + " ";
		assertTrue(listed.contains("zorbing "));
		// Deleted again so the word does not stay for other tests.
		dictionary.delWord("zorbing".toCharArray());
	}

	// The main settings as the program opens them; the entry with this title is tapped.
	private Intent tapSettingsEntry(int title) {
		screen = Robolectric.buildActivity(melbelio.ime.HTCIMESettings.class).setup();
		ListView list = ((PreferenceActivity) screen.get()).getListView();
		// Every row whose title matches is clicked. The started intent is then read from the
		// shadow and is null if no row matched.
		for (int i = 0; i < list.getCount(); i++)
			if (screen.get().getString(title).equals(((Preference) list.getItemAtPosition(i)).getTitle()))
				list.performItemClick(null, i, i);
		return shadowOf(screen.get()).getNextStartedActivity();
	}

	// The tutorial screen the intent starts, its field taken by the keyboard as KeyboardSession's is.
	private void open(Intent intent, String screenClass) throws Exception {
		assertEquals(screenClass, intent.getComponent().getClassName());
		// The previous screen is destroyed before the next is built, so only one tutorial screen
		// is live.
		screen.pause().stop().destroy();
		screen = Robolectric.buildActivity(Class.forName(screenClass).asSubclass(Activity.class), intent).setup();
		field = screen.get().findViewById(R.id.rc_input);
		HTCIMEService service = (HTCIMEService) keyboard.get();
		EditorInfo info = new EditorInfo();
		// onCreateInputConnection fills info from the field; the package name and field id are set
		// after it.
		InputConnection connection = field.onCreateInputConnection(info);
		info.packageName = screen.get().getPackageName();
		info.fieldId = field.getId();
		((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, info);
		// The connection was given to the service through its input method interface. The keyboard
		// view now joins the bottom of the screen and is started for this field.
		screen.get().addContentView(service.onCreateInputView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		service.onStartInputView(info, false);
		// Window focus and a second of idle let the screen and keyboard run their start-up posts.
		screen.windowFocusChanged(true);
		idle(1000);
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward and runs everything posted up to that time, so
		// delayed tutorial steps fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Keyboard.Key key(int code) {
		// Only each key's first code is compared; null comes back when none matches.
		for (Keyboard.Key key : ((KeyboardView) sip()).mKeys)
			if (key.codes[0] == code)
				return key;
		return null;
	}

	private View sip() {
		return (View) ((HTCIMEService) keyboard.get()).getShareData().mCurrSIP;
	}

	private void tap(int code, long wait) {
		// The wait comes before the touch, so timed steps from the previous key finish first.
		idle(wait);
		Keyboard.Key key = key(code);
		KeyboardSession.touch(sip(), MotionEvent.ACTION_DOWN, key.pos.centerX(), key.pos.centerY());
		KeyboardSession.touch(sip(), MotionEvent.ACTION_UP, key.pos.centerX(), key.pos.centerY());
	}

	// Holds the key until its accents show, slides to the accent and lifts.
	private void longPress(char code, String accent) {
		Keyboard.Key key = key(code);
		KeyboardSession.touch(sip(), MotionEvent.ACTION_DOWN, key.pos.centerX(), key.pos.centerY());
		// One second of hold lets the accents show, so the accent text can be found on screen.
		idle(1000);
		int[] at = new int[2];
		shown(accent).getLocationOnScreen(at);
		// The finger slides along the key's row to 20 px right of the accent's left edge before
		// lifting.
		KeyboardSession.touch(sip(), MotionEvent.ACTION_MOVE, at[0] + 20, key.pos.centerY());
		KeyboardSession.touch(sip(), MotionEvent.ACTION_UP, at[0] + 20, key.pos.centerY());
		idle(1500);
	}

	// Presses Yes on the bubble that offers the next tutorial: one press starts one screen.
	private Intent yes() {
		View button = shown(RuntimeEnvironment.getApplication().getString(R.string.tu_next_bubble_button_yes));
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The touch goes to the button's root view, 10 px inside the button's top-left corner.
		KeyboardSession.touch(button.getRootView(), MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		KeyboardSession.touch(button.getRootView(), MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A second started activity would mean one press opened two screens.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return next;
	}

	// The text shown with this content in any window on the screen, or null.
	private static View shown(String text) {
		// Every window the window manager holds is searched, so bubbles in their own windows are
		// found too.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			View found = find(window, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View find(View view, String text) {
		// Depth-first search: a TextView that is shown and has exactly this text, otherwise its
		// children in order, and the first hit wins.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
