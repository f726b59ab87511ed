/*
 * Internal vibration settings screen with five list preferences. onCreate loads the preference
 * layout, reads the five keys from resources and binds each list, showing its current entry as
 * summary. Any click or value change sets modifiedFlag to 3. onPause writes that flag into the
 * shared MODIFIED preference without lowering a larger stored value.
 */
package com.htc.android.htcime.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.htc.android.htcime.R;

public class KeyboardSettingsInternalSettings extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener {

	private final String TAG = "KeyboardSettingsInternalSettings";
	private ListPreference mLPNonWordVibrateTimes; // ListPreference for nonword vibrate times
	private ListPreference mLPNonWordVibratePeriod; // ListPreference for nonword vibrate period
	private ListPreference mLPVibrateTimes; // ListPreference for vibrate times
	private ListPreference mLPVibratePeriod; // ListPreference for vibrate period
	private ListPreference mLPVibrateSkipThreshold; // ListPreference for vibrate skip threshold
	private String mNonwordVibrateTimesKey;
	private String mNonwordVibratePeriodKey;
	private String mVibrateTimesKey;
	private String mVibratePeriodKey;
	private String mVibrateSkipThresholdKey;

	private int modifiedFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be added before initLists, since findPreference only finds preferences
		// already in the hierarchy.
		addPreferencesFromResource(R.layout.keyboard_settings_internal_settings);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// init key
		initKey();
		// Init lists
		initLists();
	}

	/**
	 * Resource ids for the five preference keys; onPreferenceChange compares incoming keys against
	 * these strings.
	 */
	private void initKey() {
		// init setting key
		mNonwordVibrateTimesKey = this.getResources().getString(
				2131296600); // times
		mNonwordVibratePeriodKey = this.getResources().getString(
				2131296601); // period
		mVibrateTimesKey = this.getResources().getString(
				2131296602); // times
		mVibratePeriodKey = this.getResources().getString(
				2131296603); // period
		mVibrateSkipThresholdKey = this.getResources().getString(
				2131296606); // skip threshold
	}

	/**
	 * Each list gets this activity as change listener and its current entry label as summary; the
	 * method always returns true.
	 */
	private boolean initLists() {
		// nonword vibrate times
		mLPNonWordVibrateTimes = (ListPreference) findPreference(mNonwordVibrateTimesKey);
		mLPNonWordVibrateTimes.setOnPreferenceChangeListener(this);
		mLPNonWordVibrateTimes.setSummary(mLPNonWordVibrateTimes.getEntry());
		// nonword vibrate period
		mLPNonWordVibratePeriod = (ListPreference) findPreference(mNonwordVibratePeriodKey);
		mLPNonWordVibratePeriod.setOnPreferenceChangeListener(this);
		mLPNonWordVibratePeriod
				.setSummary(mLPNonWordVibratePeriod.getEntry());
		// vibrate times
		mLPVibrateTimes = (ListPreference) findPreference(mVibrateTimesKey);
		mLPVibrateTimes.setOnPreferenceChangeListener(this);
		mLPVibrateTimes.setSummary(mLPVibrateTimes.getEntry());
		// vibrate period
		mLPVibratePeriod = (ListPreference) findPreference(mVibratePeriodKey);
		mLPVibratePeriod.setOnPreferenceChangeListener(this);
		mLPVibratePeriod.setSummary(mLPVibratePeriod.getEntry());
		// vibrate skip threshold
		mLPVibrateSkipThreshold = (ListPreference) findPreference(mVibrateSkipThresholdKey);
		mLPVibrateSkipThreshold.setOnPreferenceChangeListener(this);
		mLPVibrateSkipThreshold.setSummary(mLPVibrateSkipThreshold.getEntry());

		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// Any click in the tree marks settings modified, even one that changes no value; returning
		// true reports the click as handled.
		modifiedFlag = 3;

		return true;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (mNonwordVibrateTimesKey.equals(preference.getKey())) {
			// New values are numeric strings used as indexes into the matching label array: value
			// "2" shows the third label, so each entry value must lie within that array.
			int value = Integer.parseInt((String) newValue);
			mLPNonWordVibrateTimes
					.setSummary(this
							.getResources()
							.getStringArray(
									R.array.keyboard_nonword_vibrate_times)[value]);
		} else if (mNonwordVibratePeriodKey.equals(preference.getKey())) {
			int value = Integer.parseInt((String) newValue);
			mLPNonWordVibratePeriod
					.setSummary(this
							.getResources()
							.getStringArray(
									R.array.keyboard_nonword_vibrate_period)[value]);
		} else if (mVibrateTimesKey.equals(preference.getKey())) {
			int value = Integer.parseInt((String) newValue);
			mLPVibrateTimes.setSummary(this.getResources().getStringArray(
					R.array.kb_vibrate_times)[value]);
		} else if (mVibratePeriodKey.equals(preference.getKey())) {
			int value = Integer.parseInt((String) newValue);
			mLPVibratePeriod.setSummary(this.getResources().getStringArray(
					R.array.kb_vibrate_period)[value]);
		} else if (mVibrateSkipThresholdKey.equals(preference.getKey())) {
			// Keys matching none of the five leave summaries alone but still mark settings
			// modified.
			int value = Integer.parseInt((String) newValue);
			mLPVibrateSkipThreshold.setSummary(this.getResources()
					.getStringArray(R.array.kb_vibrate_skip_threshold)[value]);
		}

		// Set for every change, whichever key it belongs to.
		modifiedFlag = 3;

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		if (sharedPref != null) {
			// Max keeps a larger stored MODIFIED value; the flag then resets so a pause without
			// changes writes nothing.
			if (modifiedFlag > 0)
				sharedPref.edit().putInt("MODIFIED", Math.max(modifiedFlag,
						sharedPref.getInt("MODIFIED", 0))).commit();
			modifiedFlag = 0;
		}
	}
}
