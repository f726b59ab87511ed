/*
 * Opens a phone-number field on a landscape HTC device, checks that the landscape phone keypad is
 * shown, and taps three keys to see what each puts into the field.
 */
package com.htc.android.htcime.ezsip.phonesip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.htc.android.htcime.KeyboardSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LandPhoneSIPViewTest {
	private KeyboardSession session;

	@After
	public void finishSession() {
		session.finish();
	}

	@Test
	public void digitsPauseAndWaitReachThePhoneField() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(true, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_PHONE);
		assertTrue(session.service.getShareData().mCurrSIP instanceof LandPhoneSIPView);

		// the keys labelled 5, P and W
		for (int code : new int[] { '5', -9, -10 })
			assertTrue(session.tapKey(code));
		// 5 types itself, P types a comma and W types a semicolon.
		assertEquals("5,;", session.text());
	}
}
