/*
 * Tests two settings changes that must reach the keyboard's next start. Before each test, a
 * keyboard session is started and the main settings screen is built. A test opens the text input
 * screen from it, changes something and pauses it. It then calls onStartInputView again so that
 * HTCIMMData reloads the settings.
 */
package com.htc.android.htcime.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.InputType;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.KeyboardSession;
import com.htc.android.htcime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HTCIMEIMESettingsTest {
	/**
	 * The first four values are portrait and the last four landscape, in the order of the defaults
	 * below and of mPortBias and mLandBias. The set-up gives all eight the value 5, which differs
	 * from every default, so a reset that wrote nothing would show.
	 */
	private static final String[] BIAS = { "port_bias_x_alpha", "port_bias_x_beta", "port_bias_y_alpha",
			"port_bias_y_beta", "land_bias_x_alpha", "land_bias_x_beta", "land_bias_y_alpha", "land_bias_y_beta" };
	private KeyboardSession session;
	private ActivityController<melbelio.ime.HTCIMESettings> main;

	@Before
	public void startKeyboardAndMainSettings() throws Exception {
		// as the calibration tool leaves them
		for (String name : BIAS)
			Settings.System.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), name, 5f);
		session = new KeyboardSession(InputType.TYPE_CLASS_TEXT);
		main = Robolectric.buildActivity(melbelio.ime.HTCIMESettings.class).setup();
	}

	@After
	public void finishSession() {
		session.finish();
		// the next test's keyboard starts as in a new process
		HTCIMMData.sNonHTCIgnore = false;
	}

	// the screen opened from the main settings' "Keyboard" entry
	private ActivityController<melbelio.ime.settings.HTCIMEIMESettings> openTextInputSettings() {
		// The entry is found by its title and its intent opens the screen; main is paused first,
		// as leaving it would do.
		Intent intent = main.get().findPreference(main.get().getString(R.string.ime_name_en)).getIntent();
		main.pause();
		return Robolectric.buildActivity(melbelio.ime.settings.HTCIMEIMESettings.class, intent).setup();
	}

	private static void click(HTCIMEIMESettings screen, String key) {
		Preference preference = screen.findPreference(key);
		// A check box is toggled first, as a real tap would do, before the click reaches the
		// screen.
		if (preference instanceof CheckBoxPreference)
			((CheckBoxPreference) preference).setChecked(!((CheckBoxPreference) preference).isChecked());
		screen.onPreferenceTreeClick(screen.getPreferenceScreen(), preference);
	}

	@Test
	public void resetCalibrationRestoresTheBiasDefaultsForTheNextStart() {
		ActivityController<melbelio.ime.settings.HTCIMEIMESettings> screen = openTextInputSettings();
		click(screen.get(), "keyboard_ime_settings_calibrate_reset");
		// a box ticked afterwards keeps the reset's reload
		click(screen.get(), "keyboard_ime_settings_sound");
		screen.pause();

		float[] defaults = { 0f, 1f, -3f, 0.96f, 0f, 1f, 0f, 1f };
		// Reading with a fallback of 5 makes a missing value fail like an unchanged one.
		for (int i = 0; i < BIAS.length; i++)
			assertEquals(BIAS[i], defaults[i], Settings.System.getFloat(screen.get().getContentResolver(), BIAS[i], 5f), 1e-6f);
		// Restarting the input view makes the service read the settings into its shared data
		// again.
		session.service.onStartInputView(session.editorInfo, false);
		HTCIMMData data = session.service.getShareData();
		assertArrayEquals(defaults, new float[] { data.mPortBias[0], data.mPortBias[1], data.mPortBias[2],
				data.mPortBias[3], data.mLandBias[0], data.mLandBias[1], data.mLandBias[2], data.mLandBias[3] }, 1e-6f);
	}

	@Test
	public void aLanguageChangedAfterUntickingPredictionKeepsPredictionOffAtTheNextStart() {
		ActivityController<melbelio.ime.settings.HTCIMEIMESettings> screen = openTextInputSettings();
		click(screen.get(), "keyboard_ime_settings_fqwerty_prediction");
		screen.pause().stop().destroy();

		main.resume();
		ListPreference language = main.get().mLPLanguage;
		// setValue follows only if the change listener accepts the value, as ListPreference does
		// on a tap.
		if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "2"))
			language.setValue("2");
		main.pause();

		session.service.onStartInputView(session.editorInfo, false);
		// Both are static fields of HTCIMMData, filled at the new start.
		assertEquals(2, HTCIMMData.mLanguage);
		assertFalse(HTCIMMData.mQWERTYPrediction);
	}
}
