/*
 * Drives the keyboard views through KeyboardSession taps and touches and checks the text and
 * candidates the field receives. Each test picks the device shape with setDevice and, where
 * needed, a stored keyboard type, then starts a session whose current SIP view it inspects. User
 * words a test adds are deleted in a finally block, and the session is finished after the test.
 */
package com.htc.android.htcime.ezsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;

import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.XT9IME.util.XT9UDBHandler;
import com.htc.android.htcime.ezsip.symsip.PortQweSymSIPView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * The on-screen keyboards' jobs, typed by touching their keys.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest {
	private KeyboardSession session;

	@Before
	public void htcDevice() {
		ShadowBuild.setManufacturer("HTC");
	}

	@After
	public void finishSession() {
		// A test that fails before starting a session leaves it null.
		if (session != null)
			session.finish();
	}

	/** The keyboard type as the settings screen stores it ("keyboard_types"), read at the next start. */
	private static void keyboardType(String type) {
		// commit writes at once, so the session built right after sees the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("keyboard_types", type).putInt("MODIFIED", 1).commit();
	}

	private KeyboardView keyboard() {
		return (KeyboardView) session.service.getShareData().mCurrSIP;
	}

	/**
	 * Every code of every key is searched, not just the first, and the test fails when no key
	 * carries the code.
	 */
	private Keyboard.Key key(int code) {
		for (Keyboard.Key key : keyboard().mKeys)
			for (int c : key.codes)
				if (c == code)
					return key;
		throw new AssertionError("no key " + code);
	}

	private void type(String keys) {
		// Each character must be accepted by a tap, so a key missing from the current view fails
		// at once.
		for (char c : keys.toCharArray())
			assertTrue(session.tap(c));
	}

	@Test
	public void thePhoneKeypadPredictsAUserWordAndTypesByMultitap() throws Exception {
		KeyboardSession.setDevice(false, false);
		keyboardType("1");
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		assertTrue(keyboard() instanceof Port12KeySIPView);
		XT9UDBHandler userDictionary = new XT9UDBHandler(session.service);
		userDictionary.addWord("good".toCharArray(), 4);
		// The finally removes the added word even when an assertion fails.
		try {
			// g-h-i, m-n-o twice, d-e-f
			type("gmmd");
			// The candidate bar offers the raw key letters and the user word, joined by a bar.
			assertEquals("gmmd|good", session.candidates());
			type(" ");
			assertEquals("good ", session.text());

			// After KEYCODE_T9, each press cycles its key's letters. g once gives g, and m three
			// times goes m, n, o, so "go" follows the committed word.
			assertTrue(session.tapKey(Keyboard.KEYCODE_T9));
			type("gmmm");
			assertEquals("good go", session.text());
		} finally {
			userDictionary.delWord("good".toCharArray());
		}
	}

	@Test
	public void theCompactQwertyTypesAWordByItsKeyPairs() throws Exception {
		KeyboardSession.setDevice(false, false);
		keyboardType("0");
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		assertTrue(keyboard() instanceof Port20KeySIPView);
		XT9UDBHandler userDictionary = new XT9UDBHandler(session.service);
		userDictionary.addWord("yes".toCharArray(), 3);
		try {
			// the keys t-y, e-r, a-s
			type("tea ");
			// The space commits the user word that the key pairs match, not the letters tapped.
			assertEquals("yes ", session.text());
		} finally {
			userDictionary.delWord("yes".toCharArray());
		}
	}

	@Test
	public void theLandscapeQwertyTypesACapital() throws Exception {
		KeyboardSession.setDevice(true, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		assertTrue(keyboard() instanceof LandQwertySIPView);
		type("hi Bob");
		assertEquals("hi Bob", session.text());
	}

	@Test
	public void theSymbolPagesTypeASymbolAndGoBackToTheLetters() throws Exception {
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		assertTrue(session.tapKey(Keyboard.KEYCODE_SYM_SIP));
		assertTrue(keyboard() instanceof PortQweSymSIPView);
		assertTrue(session.tapKey(Keyboard.KEYCODE_PAGE)); // 1/2
		assertTrue(session.tapKey('1')); // its second page, "~"
		assertEquals("~", session.text());
		// The ABC key returns to the portrait QWERTY view from the second symbol page.
		assertTrue(session.tapKey(Keyboard.KEYCODE_ABC_SIP));
		assertTrue(keyboard() instanceof PortQwertySIPView);
	}

	@Test
	public void holdingEOpensItsAccentsAndASlidePicksOne() throws Exception {
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		Keyboard.Key e = key('e');
		KeyboardSession.touch(keyboard(), MotionEvent.ACTION_DOWN, e.pos.centerX(), e.pos.centerY());
		// the accents open after 750 ms and follow the finger from 450 ms later
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		// 1300 ms passes both steps, since 750 + 450 = 1200.
		assertTrue(keyboard().getAccentMode());
		// "3 è é ê ë ę ě": past the last one
		KeyboardSession.touch(keyboard(), MotionEvent.ACTION_MOVE, keyboard().getWidth() - 1, e.pos.centerY());
		// The accent under the finger at lift is typed; a point beyond the row takes the last one,
		// ě.
		KeyboardSession.touch(keyboard(), MotionEvent.ACTION_UP, keyboard().getWidth() - 1, e.pos.centerY());
		assertEquals("ě", session.text());
	}

	@Test
	public void holdingAKeyAfterASlideOntoItOpensItsAccents() throws Exception {
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		Keyboard.Key w = key('w'), e = key('e');
		// Accent mode must open even though the press began on w and only the hold was on e.
		KeyboardSession.touch(keyboard(), MotionEvent.ACTION_DOWN, w.pos.centerX(), w.pos.centerY());
		KeyboardSession.touch(keyboard(), MotionEvent.ACTION_MOVE, e.pos.centerX(), e.pos.centerY());
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		assertTrue(keyboard().getAccentMode());
	}

	@Test
	public void theSmileyKeyTypesItsSmileyAndTheDomainKeyDotCom() throws Exception {
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		assertTrue(session.tapKey(-16)); // the smiley key, in place of the close key
		assertEquals(":-) ", session.text());
		// The first session is finished before the second one starts; the After method finishes
		// the second.
		session.finish();

		// A URI variation of the field brings the domain key that types .com.
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		assertTrue(session.tapKey(Keyboard.KEYCODE_DOTCOM));
		assertEquals(".com", session.text());
	}

	@Test
	public void spacesAreAddedAndCharactersReplaced() throws Exception {
		KeyboardSession.setDevice(false, false);
		// as the text input screen stores them
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("replaceChars", true).putString("forbiddenChars", "q")
				.putString("replacementChars", "k").commit();
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		// q is replaced by k as it is typed.
		type("qi ");
		assertEquals("ki ", session.text());
		// A second space right after a word becomes a period and a space, so "ki " turns into "ki.
		// ".
		type(" ");
		assertEquals("ki. ", session.text());
	}
}
