package com.htc.android.htcime.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;

import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
	private KeyboardSession session;

	@After
	public void finishSession() {
		if (session != null)
			session.finish();
	}

	@Test
	public void theMicKeyPutsTheRecognisersFirstResultIntoTheField() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);

		// the mic key (-23) shows for English under the voice screen's default, "For English"
		KeyboardView keyboard = (KeyboardView) session.service.getShareData().mCurrSIP;
		for (Keyboard.Key key : keyboard.mKeys)
			if (key.codes[0] == -23) {
				KeyboardSession.touch(keyboard, MotionEvent.ACTION_DOWN, key.pos.centerX(), key.pos.centerY());
				KeyboardSession.touch(keyboard, MotionEvent.ACTION_UP, key.pos.centerX(), key.pos.centerY());
			}
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("hello world", "yellow world")));
		recognizer.triggerOnResults(results);
		KeyboardSession.idle();
		// with automatic spaces on (the default) the result gets its space
		assertEquals("hello world ", session.text());
	}
}
