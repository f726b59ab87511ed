/*
 * Parses every XML resource except "method" as a keyboard and requires it to have keys. Layouts
 * named qwerty, p12_sip or p20_sip, with or without land_, must also have shift and codes 10 and
 * -2. Names ending in _rus, _gre, _enrus or _engre need key -15, and plain qwerty needs 's' and
 * 'r'.
 */
package com.htc.android.htcime.ezsip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import com.htc.android.htcime.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardXmlTest {
	@Test
	public void everyKeyboardParsesWithTheKeysItsViewLooksUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getFields lists every generated id, so a newly added layout is checked without changing
		// this test.
		for (Field field : R.xml.class.getFields()) {
			String name = field.getName();
			if (name.equals("method")) {
				continue;
			}
			Keyboard keyboard = new Keyboard(context, field.getInt(null));
			assertFalse(name, keyboard.getKeys().isEmpty());
			// A name can meet both patterns: land_qwerty_rus needs the shift group and the
			// language key.
			if (name.matches("(land_)?(qwerty|p12_sip|p20_sip).*")) {
				for (int code : new int[] { Keyboard.KEYCODE_SHIFT, 10, -2 }) {
					assertNotNull(name + " lacks " + code, keyboard.getKey(code));
				}
			}
			if (name.matches(".*_(rus|gre|enrus|engre)")) {
				assertNotNull(name + " lacks the language key", keyboard.getKey(-15));
			}
			if (name.equals("qwerty")) {
				assertNotNull(keyboard.getKey('s'));
				assertNotNull(keyboard.getKey('r'));
			}
		}
	}
}
