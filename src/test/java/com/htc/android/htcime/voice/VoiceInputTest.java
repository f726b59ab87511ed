/*
 * Taps the mic key and checks that a speech recognition request was started. It then feeds the
 * recognizer two results and checks that only the first one reaches the field, followed by a
 * space.
 */
package com.htc.android.htcime.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;

import com.htc.android.htcime.KeyboardSession;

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
		// The session stays null if the test fails before creating it.
		if (session != null)
			session.finish();
	}

	@Test
	public void theMicKeyPutsTheRecognisersFirstResultIntoTheField() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);

		// the mic key (-23) shows for English under the voice screen's default, "For English"
		assertTrue(session.tapKey(-23));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// The last request the recognizer received must be a plain speech recognition intent.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("hello world", "yellow world")));
		// Results are delivered in order, and only "hello world" is expected in the field.
		recognizer.triggerOnResults(results);
		// Runs the work posted while the results were handled, so the text is in the field before
		// it is read.
		KeyboardSession.idle();
		// with automatic spaces on (the default) the result gets its space
		assertEquals("hello world ", session.text());
	}
}
