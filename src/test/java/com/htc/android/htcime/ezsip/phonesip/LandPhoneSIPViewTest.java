package com.htc.android.htcime.ezsip.phonesip;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.MotionEvent;

import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.ezsip.Keyboard;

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
		LandPhoneSIPView pad = (LandPhoneSIPView) session.service.getShareData().mCurrSIP;

		// the keys labelled 5, P and W
		for (int code : new int[] { '5', -9, -10 })
			for (Keyboard.Key key : pad.mKeys)
				if (key.codes[0] == code) {
					KeyboardSession.touch(pad, MotionEvent.ACTION_DOWN, key.pos.centerX(), key.pos.centerY());
					KeyboardSession.touch(pad, MotionEvent.ACTION_UP, key.pos.centerX(), key.pos.centerY());
				}
		assertEquals("5,;", session.text());
	}
}
