/*
 * Builds a calibration preference screen whose layout depends on the current orientation and on
 * whether a QWERTY hardware keyboard is present. It can lock the orientation from an intent extra
 * and handles clicks on the run and reset entries. On pause it records how much changed in the
 * default shared preferences.
 */
package com.htc.android.htcime.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;

/**
 * Calibration settings screen. Calibration run and reset set the MODIFIED flag to 4, and any other
 * click raises it to at least 2.
 */
public class HTCIMEIMESettings extends PreferenceActivity {

	private final String TAG = "KeyboardSettingIMESettings";
	private final boolean DEBUG = false;
	private String mCalibrateRunKey; // setting key for running calibration
	private String mCalibrateResetKey; // setting key for resetting calibration
	/**
	 * Change level for this visit: 0 means nothing changed. It is written out and cleared in
	 * onPause.
	 */
	private int modifiedFlag = 0;
	/**
	 * Holds the configuration orientation while initSetting runs, then the intent's "orientation"
	 * extra, where 0 means no orientation was requested.
	 */
	private int mOrientation = 0; // current orientation
	protected boolean mFromMenu = false;

	private int mKeyboard = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initSetting runs before getExtraValue, so the layout follows the real orientation, while
		// orientationCheck sees only the extra.
		super.onCreate(savedInstanceState);

		// init
		initSetting();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// get Extra values
		getExtraValue();
		// check orientation
		orientationCheck();
	}

	private void getExtraValue() {
		mOrientation = getIntent().getIntExtra("orientation", 0);
		mFromMenu = getIntent().getBooleanExtra("fromMenu", false);
	}

	private void orientationCheck() {
		// An extra of 1 locks portrait, and any other nonzero value (2, for example) locks
		// landscape; 0 leaves the orientation free.
		if (mOrientation != 0) {
			// for settings quick menu

			setRequestedOrientation(mOrientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
	}

	private boolean initSetting() {
		initKey();
		mOrientation = getResources().getConfiguration().orientation;

		mKeyboard = getResources().getConfiguration().keyboard;

		// inflate layout
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Any orientation other than portrait gets the landscape layouts; the _hw variants are
			// used only when the configuration reports a QWERTY keyboard.
			if (Configuration.KEYBOARD_QWERTY == mKeyboard) {
				addPreferencesFromResource(R.layout.keyboard_settings_ime_settings_hw);
			} else {
				addPreferencesFromResource(R.layout.keyboard_settings_ime_settings);
			}
		} else {
			if (Configuration.KEYBOARD_QWERTY == mKeyboard) {
				addPreferencesFromResource(R.layout.keyboard_settings_ime_settings_hw_land);
			} else {
				addPreferencesFromResource(R.layout.keyboard_settings_ime_settings_land);
			}
		}

		return true;
	}

	private void initKey() {
		// init setting key
		mCalibrateRunKey = getResources()
				.getString(2131296589);
		mCalibrateResetKey = getResources().getString(
				2131296590);
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		Preference finger_calibrate_run = findPreference(mCalibrateRunKey);
		Preference finger_calibrate_reset = findPreference(mCalibrateResetKey);
		ContentResolver cr = getContentResolver();
		// Without a resolver the click is reported as not handled, and modifiedFlag stays as it
		// was.
		if (cr == null) {
			return false;
		}

		if (preference == finger_calibrate_run)
		{
			Intent intent = new Intent();
			intent.setClassName("com.htc.clicker", "com.htc.clicker.Clicker");
			startActivity(intent);
			modifiedFlag = 4;

		} else if (preference == finger_calibrate_reset)
		{
			int i;
			// Writes each default back under its key, portrait first and then landscape, index by
			// index, so each _DEF array must be at least as long as its key array.
			for (i = 0; i < HTCIMMData.KEYBOARD_P_BIAS.length; i++) {
				Settings.System.putFloat(cr, HTCIMMData.KEYBOARD_P_BIAS[i],
						HTCIMMData.KEYBOARD_P_BIAS_DEF[i]);
			}

			for (i = 0; i < HTCIMMData.KEYBOARD_L_BIAS.length; i++) {
				Settings.System.putFloat(cr, HTCIMMData.KEYBOARD_L_BIAS[i],
						HTCIMMData.KEYBOARD_L_BIAS_DEF[i]);
			}

			Toast toast = Toast.makeText(getBaseContext(),
					2131296516, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			modifiedFlag = 4;
		} else {
			// Taking the max keeps an earlier 4 from being lowered to 2 by a later click.
			modifiedFlag = Math.max(modifiedFlag, 2);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		if (sharedPref != null) {
			// The stored value only rises: stored 4 and this visit's 2 keep 4, and a flag of 0
			// writes nothing.
			if (modifiedFlag > 0)
				sharedPref.edit().putInt("MODIFIED", Math.max(modifiedFlag,
						sharedPref.getInt("MODIFIED", 0))).commit();
			modifiedFlag = 0;
		}
	}

}
