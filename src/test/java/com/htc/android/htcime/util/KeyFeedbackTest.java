/*
 * Switches on key sounds and vibration and sets the vibration length to 60 before the keyboard
 * starts. It then taps a letter, space and return. Each tap must play its own raw sample exactly
 * once, and the vibrator's last pattern must be { 2, 60 }.
 */
package com.htc.android.htcime.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyFeedbackTest {
	private KeyboardSession session;

	@After
	public void finishSession() {
		session.finish();
	}

	@Test
	public void eachKeyPlaysItsSampleAndATapVibratesForTheSetLength() throws Exception {
		ShadowBuild.setManufacturer("HTC");
		KeyboardSession.setDevice(false, false);
		Context context = RuntimeEnvironment.getApplication();
		// Written before the session is created, so the keyboard finds these settings when it
		// starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.prf_sound), true)
				.putBoolean(context.getString(R.string.prf_vibrate), true)
				.putBoolean("vibrationLengthToggle", true).putString("vibrationLength", "60").commit();
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		// The sound pool is a private field of the audio service, read by reflection so its shadow
		// can count playbacks.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(session.service.getAudioService(), "mSoundPool"));

		int[][] keysAndSamples = { { 'a', R.raw.effect_tick }, { ' ', R.raw.keypressspacebar }, { '\n', R.raw.keypressreturn } };
		for (int[] keyAndSample : keysAndSamples) {
			// Clearing before each tap makes the count below cover that tap alone.
			sounds.clearPlayed();
			assertTrue(session.tap((char) keyAndSample[0]));
			assertEquals(1, sounds.getResourcePlaybacks(keyAndSample[1]).size());
		}
		// The 60 here is the "vibrationLength" value written above.
		assertArrayEquals(new long[] { 2, 60 }, shadowOf(context.getSystemService(Vibrator.class)).getPattern());
	}
}
