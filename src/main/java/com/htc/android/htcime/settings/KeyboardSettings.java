/*
 * Keyboard settings screen. onCreate reads the launch extras and runs the loaders. It then builds
 * either a portrait layout with a keyboard type list or a landscape layout without one, plus a
 * language list filled from the PrefsLang locale table. Changes update the list summaries and
 * raise modifiedFlag, and onPause folds that flag into the shared MODIFIED preference. When
 * launched with the fromMenu extra, the screen locks to the chosen orientation and closes after
 * the first change.
 */
package com.htc.android.htcime.settings;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;
import com.htc.android.htcime.util.SIPUtils;

import melbelio.ime.PrefsLang;
import melbelio.ime.Static;

public class KeyboardSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private final String TAG = "KeyboardSettings";
	private final boolean DEBUG = false;
	private String mLanguageKey; // setting key for SIP language
	private String mTypeKey; // setting key for SIP type
	private String[] mTypeEntries; // language setting entries
	private String[] mTypeEntriesValue; // language setting entry values
	public ListPreference mLPLanguage;
	private ListPreference mLPTypes;
	protected int mOrientation = 0; // current orientation
	protected boolean mFromMenu = false;
	private int modifiedFlag = 0;
	private IntentFilter mHomePressedFilter;
	private BroadcastReceiver mHomePressedIntentReceiver;

	private final int[] mSIPMap = { 2, 1, 0 };

	private void cusomizationLoader() {
		HTCIMMData cidData = null;
		HTCIMEService cidIMM = HTCIMEService.peekInstance();
		if (cidIMM != null) {
			cidData = cidIMM.getShareData();
		}
		SIPUtils.predictionLoader(getBaseContext(), cidData, true);
		SIPUtils.keyboardTypeLoader(getBaseContext());
		SIPUtils.keyboardTypesSupportLoader(getBaseContext());
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// initKey and getExtraValue must run before layoutCheck, which looks up preferences by
		// those keys and branches on the orientation and fromMenu values they set.
		initKey();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		getExtraValue();
		cusomizationLoader();
		layoutCheck();

		Static.injectPreference(this);
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ContentResolver resolver = getContentResolver();
		// Language values are numeric strings; the summary shows the entry label at the index of
		// the new value.
		if (mLanguageKey.equals(preference.getKey())) {
			int localeNo = Integer.parseInt((String) newValue);
			mLPLanguage.setSummary(mLPLanguage.getEntries()[mLPLanguage
					.findIndexOfValue((String) newValue)]);
			modifiedFlag = 1;
		}

		// mLPTypes exists only in portrait (orientation 1), so the type branch is guarded by
		// orientation as well as by key.
		if (mOrientation == 1 && mTypeKey.equals(preference.getKey())) {
			mLPTypes.setSummary(mLPTypes.getEntries()[mLPTypes
					.findIndexOfValue((String) newValue)]);
			modifiedFlag = 1;
		}

		if (mFromMenu) {
			// for keyboard settings from quick menu
			finish();
		}
		// Returning true lets the list store the new value.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		if (sharedPref != null) {
			// The stored value is never lowered: with MODIFIED already 3 and a flag of 1, 3 stays.
			// The flag is cleared afterwards so a later pause writes nothing unless another change
			// happens.
			if (modifiedFlag > 0)
				sharedPref.edit().putInt("MODIFIED", Math.max(modifiedFlag,
						sharedPref.getInt("MODIFIED", 0))).commit();
			modifiedFlag = 0;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Static.settingsDestroy();
	}

	private void initKey() {
		// init setting key
		mLanguageKey = getResources().getString(2131296591);
		mTypeKey = getResources().getString(2131296592);
	}

	private void getExtraValue() {
		// get extra value from launch activity
		mFromMenu = getIntent().getBooleanExtra("fromMenu", false);
		mOrientation = getIntent().getIntExtra("orientation", 0);
	}

	private void layoutCheck() {
		// check default layout setting
		if (mOrientation == 0) {
			// Orientation 0 means no extra was passed, so the current configuration decides.
			mOrientation = getResources().getConfiguration().orientation;
		}
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// if in portarit mode
			addPreferencesFromResource(R.layout.keyboard_settings);
			// set default type
			mLPTypes = (ListPreference) findPreference(mTypeKey);
			mLPTypes.setOnPreferenceChangeListener(this);
			// init summary
			mLPTypes.setSummary(mLPTypes.getEntry());
		} else {
			// if in landscape mode
			addPreferencesFromResource(R.layout.keyboard_settings_land);
		}

		// language
		mLPLanguage = (ListPreference) findPreference(mLanguageKey);
		mLPLanguage.setOnPreferenceChangeListener(this);
		// init
		localePicker();
		// set def summary
		try {
			// If building the summary throws, the locale count, every entry label and value, and
			// the current value are logged instead, and setup continues.
			mLPLanguage.setSummary(mLPLanguage.getEntry());
		} catch (Exception e) {
			Static.logLayoutCheckException();
			Log.e(TAG, "HTCIMMData.mSettingsLocaleNumber - "
					+ PrefsLang.mSettingsLocaleNumber);
			for (int i = 0; i < mLPLanguage.getEntries().length; i++) {
				Log
						.e(TAG, "mLPLanguage.getEntries() - "
								+ mLPLanguage.getEntries()[i]);
			}
			for (int i = 0; i < mLPLanguage.getEntries().length; i++) {
				Log.e(TAG, "mLPLanguage.getEntryValues() - "
						+ mLPLanguage.getEntryValues()[i]);
			}
			Log.e(TAG, "mLPLanguage.getValue() - " + mLPLanguage.getValue());
		}
		constructTypeList();
		// init orientation
		if (mFromMenu) {
			// for keyboard settings from quick menu
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				// Locks the activity to the orientation whose layout was loaded.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	private void languageLayoutSet() {

		// Column 0 of each PrefsLang locale row is the shown label and column 1 the stored value;
		// only the first mSettingsLocaleNumber rows are used.
		mTypeEntries = new String[PrefsLang.mSettingsLocaleNumber];
		mTypeEntriesValue = new String[PrefsLang.mSettingsLocaleNumber];
		for (int i = 0; i < PrefsLang.mSettingsLocaleNumber; ++i) {
			mTypeEntries[i] = PrefsLang.mSettingsLocaleData[i][0];
			mTypeEntriesValue[i] = PrefsLang.mSettingsLocaleData[i][1];
		}
		mLPLanguage.setEntries(mTypeEntries);
		mLPLanguage.setEntryValues(mTypeEntriesValue);
	}

	private void localePicker() {
		// read current setting
		int curLocale = PrefsLang.localeLanguagePicker(this);
		languageLayoutSet();

		// For any picked locale other than 19, the matching entry is selected, or none if no value
		// matches, and MODIFIED is raised to at least 1.
		if (curLocale != 19) {
			for (int i = 0; i < PrefsLang.mSettingsLocaleNumber; i++) {
				if (curLocale == Integer
						.valueOf(PrefsLang.mSettingsLocaleData[i][1])
						.intValue()) {
					mLPLanguage.setValueIndex(i);
					break;
				}
			}

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			sp.edit().putInt("MODIFIED", Math.max(1, sp.getInt("MODIFIED", 0))).commit();
		}
	}

	/**
	 * Attaches an explicit intent for the given package and class to the preference screen with
	 * this key; if no such screen exists, only an error is logged.
	 */
	protected void setIntentTarget(String key, String packagename,
			String classname) {
		PreferenceScreen ps = (PreferenceScreen) findPreference(key);

		// get target setting
		Intent I = new Intent();
		I.setClassName(packagename, classname);
		if (ps != null) {
			ps.setIntent(I);
		} else {
			Log.e(TAG, "null ps - " + key);
		}
	}

	/**
	 * Same as setIntentTarget but adds one int extra.
	 */
	protected void setIntentTargetWithExtraInt(String key, String packagename,
			String classname, String extraname, int extra) {
		PreferenceScreen ps = (PreferenceScreen) findPreference(key);

		// get target setting
		Intent I = new Intent();
		I.setClassName(packagename, classname);
		I.putExtra(extraname, extra);
		if (ps != null) {
			ps.setIntent(I);
		} else {
			Log.e(TAG, "extra, null ps - " + key);
		}
	}

	/**
	 * Same as setIntentTarget but adds an int extra and a boolean extra.
	 */
	protected void setIntentTargetWithExtraIB(String key, String packagename,
			String classname, String extraname, int extra,
			String extraIMname, boolean isIM) {
		PreferenceScreen ps = (PreferenceScreen) findPreference(key);

		// get target setting
		Intent I = new Intent();
		I.setClassName(packagename, classname);
		I.putExtra(extraname, extra);
		I.putExtra(extraIMname, isIM);
		if (ps != null) {
			ps.setIntent(I);
		} else {
			Log.e(TAG, "extra, null ps - " + key);
		}
	}

	/**
	 * Filters the keyboard type list by a bit mask where bit i keeps type i. This runs in portrait
	 * only, since landscape has no type list.
	 */
	private void constructTypeList() {
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			int i, j;
			String v = mLPTypes.getValue();
			String[] sip_type = getResources().getStringArray(
					R.array.keyboard_types_entries);
			String[] sip_type_value = getResources().getStringArray(
					R.array.keyboard_types_values);

			String[] cidKBTypesString = getBaseContext().getResources()
					.getStringArray(R.array.keyboard_types_support);
			int defValue = 0;

			// Default mask has one bit per supported type: three entries give 1+2+4 = 7.
			for (i = 0; i < cidKBTypesString.length; i++) {
				defValue += (1 << i);
			}

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			if (pref != null) {
				// A stored mask under this preference key replaces the default.
				defValue = Integer.valueOf(pref.getString(getBaseContext()
						.getResources().getString(2131296473), String
						.valueOf(defValue)));
			}

			// First pass counts kept types to size the arrays; second pass copies them in order,
			// e.g. mask 5 (binary 101) keeps types 0 and 2.
			for (i = 0, j = 0; i < sip_type.length; i++) {
				if ((defValue & (1 << i)) != 0) {
					j++;
				}
			}

			String[] sip_list = new String[j];
			String[] sip_list_value = new String[j];

			for (i = 0, j = 0; i < sip_type.length; i++) {
				if ((defValue & (1 << i)) != 0) {
					sip_list[j] = new String(sip_type[i]);
					sip_list_value[j] = new String(sip_type_value[i]);
					j++;
				}
			}

			mLPTypes.setEntries(sip_list);
			mLPTypes.setEntryValues(sip_list_value);

			// If the previously stored type is filtered out, the summary is cleared instead of
			// naming a hidden entry.
			if (mLPTypes.findIndexOfValue(v) == -1) {
				Log
						.w(TAG,
								"Mismatch of keyboard support type and default value?");
				mLPTypes.setSummary("");
			}
		}
	}
}
