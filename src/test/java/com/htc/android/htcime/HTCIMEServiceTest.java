/*
 * Robolectric tests that start the keyboard service on a real text field through KeyboardSession
 * and check what reaches the field and the engine's candidate list. Most tests set the device's
 * orientation, hardware keyboard and manufacturer before building the session, because the session
 * starts the service at once. Input goes in as taps on the on-screen keys or as hardware key
 * events, and results are read back as the field's text and the '|'-separated candidate string.
 * finishSession stops the service and resets a static flag so that no test sees another's keyboard
 * state.
 */
package com.htc.android.htcime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;
import com.htc.android.htcime.ezsip.HWKBinput;
import com.htc.android.htcime.ezsip.PortQwertySIPView;
import com.htc.android.htcime.ezsip.phonesip.PortPhoneSIPView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class HTCIMEServiceTest {
	/**
	 * Stays null when a test fails before building its session, which is why finishSession checks
	 * it.
	 */
	private KeyboardSession session;

	@After
	public void finishSession() {
		if (session != null)
			session.finish();
		// the next test's keyboard starts as in a new process
		HTCIMMData.sNonHTCIgnore = false;
	}

	@Test
	public void theKeyboardShowsOnATextField() throws Exception {
		// Set before the session is built; the last test leaves it unset and shows that touches on
		// the keys are then dropped.
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);

		HTCIMEService service = session.service;
		assertSame(service, HTCIMEService.peekInstance());
		assertTrue(service.mHTCIMMView.getIMMViewVisible());
		// A portrait device with no hardware keyboard gets the QWERTY view, placed as the first
		// child of the keyboard's container view.
		assertTrue(service.getShareData().mCurrSIP instanceof PortQwertySIPView);
		View keyboard = (View) service.getShareData().mCurrSIP;
		assertSame(keyboard, service.mHTCIMMView.getChildAt(0));
		assertTrue(keyboard.isShown());
		assertTrue(keyboard.getHeight() > 0);
	}

	@Test
	public void theBarThatStaticBuildsGivesItsChildrenTheirSize() throws Exception {
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);

		// The bar is fetched after the session exists. Measuring it with UNSPECIFIED specs lets it
		// choose its own size, so a word with a nonzero size shows the bar passes sizes down to
		// its children.
		ViewGroup bar = (ViewGroup) melbelio.ime.Static.getContainer();
		TextView word = new TextView(session.service);
		word.setText("word");
		bar.addView(word);
		bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		assertTrue(word.getWidth() > 0);
		assertTrue(word.getHeight() > 0);
	}

	@Test
	public void aTypedWordReachesTheField() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);

		// tap returns false when the shown keyboard has no such key, so the assert catches a
		// missing key. The space falls back to the -32 code.
		for (char c : "word ".toCharArray())
			assertTrue(session.tap(c));
		assertEquals("word ", session.text());
	}

	@Test
	public void aCandidatePickedFromTheListReplacesTheWord() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		// Adding "help" to the user dictionary gives the typed "hel" a second candidate; it is
		// deleted at the end.
		XT9UDBHandler userDictionary = new XT9UDBHandler(session.service);
		userDictionary.addWord("help".toCharArray(), 4);

		for (char c : "hel".toCharArray())
			assertTrue(session.tap(c));
		assertEquals("hel", session.text());
		// The typed word comes first, then "hel<p>", whose bracketed tail marks the completed
		// part.
		assertEquals("hel|hel<p>", session.candidates());

		// the trackball moves along the list to the second word, and a click picks it
		session.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("help", session.text());
		session.pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("help ", session.text());
		assertEquals("", session.candidates());
		userDictionary.delWord("help".toCharArray());
	}

	@Test
	public void aPhoneFieldGetsThePhonePad() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_PHONE);

		// TYPE_CLASS_PHONE maps to the phone-number type and the phone pad, where key '5' types
		// itself.
		assertEquals(HTCIMMData.IMM_CONTENT_TYPE_PHONE_NUMBER, session.service.getShareData().mInputMethodType);
		assertTrue(session.service.getShareData().mCurrSIP instanceof PortPhoneSIPView);
		assertTrue(session.tap('5'));
		assertEquals("5", session.text());
	}

	@Test
	public void aHardwareKeyboardTypesThroughHWKBinput() throws Exception {
		// Landscape with the keyboard slid out. The prediction preference is stored before the
		// session starts, so the typed word also shows as a candidate.
		KeyboardSession.setDevice(true, true);
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.prf_HW_QWERTY_prediction), true).commit();
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);

		assertTrue(session.service.getShareData().mbUseHWkeyboard);
		assertTrue(session.service.getShareData().mCurrSIP instanceof HWKBinput);
		for (char c : "word".toCharArray())
			session.press(c);
		assertEquals("word", session.text());
		assertEquals("word", session.candidates());
	}

	@Test
	public void offAnHTCDeviceTouchesOnTheKeysAreDropped() throws Exception {
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		// Idling 300 ms lets the posted warning toast appear; the key is still found, but nothing
		// reaches the field.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("This keyboard works only on HTC devices.", ShadowToast.getTextOfLatestToast());
		assertTrue(session.tap('w'));
		assertEquals("", session.text());
	}
}
