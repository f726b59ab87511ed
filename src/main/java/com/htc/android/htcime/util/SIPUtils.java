package com.htc.android.htcime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;

import melbelio.ime.Static;

/**
 * Key feedback (sound and vibration), the device's touch driver and operator build, and the
 * customization defaults the settings screens load into the preferences.
 */
public class SIPUtils {

	/** HTCIMMData.mTouchDriverDev when the device has no touch driver to tune. */
	private static final int NO_TOUCH_DRIVER = -99;

	/**
	 * The operator build with the German-style QWERTY layouts. This machine is not that build.
	 */
	public static boolean isOrangeSwissBuild() {
		return false;
	}

	/**
	 * Plays a key sound (an AudioService KEYPRESS_* index) when key sounds are on.
	 */
	public static void playSoundEffect(AudioService audioService, int soundIndex) {
		if (HTCIMMData.mSoundFlag && audioService != null) {
			audioService.playSoundEffect(soundIndex);
		}
	}

	/**
	 * Key vibration, when vibration is on: the keyboard's own vibration pattern (its length is a
	 * setting), on the system vibrator where the caller passes none. The caller's pattern stands
	 * in until the settings have been read.
	 */
	public static void playVibrationEffect(Vibrator vibrator, long[] pattern) {
		if (!HTCIMMData.mVibrationFlag)
			return;
		if (Static.vibrationPattern != null) {
			Static.vibrate(vibrator);
		} else if (pattern != null) {
			Static.vibrate(vibrator, pattern, -1);
		}
	}

	/**
	 * Vibrates the caller's pattern once whatever the vibration setting ("no check"); used as
	 * the feedback of a drag.
	 */
	public static void playVibrationNC(Vibrator vibrator, long[] pattern) {
		if (pattern != null) {
			Static.vibrate(vibrator, pattern, -1);
		}
	}

	/**
	 * The warning vibration for a word the dictionary does not know, when that warning is on.
	 */
	public static void playNonWordVibrationEffect(Vibrator vibrator, long[] pattern) {
		if (HTCIMMData.nonwordVibrateEnable && pattern != null) {
			Static.vibrate(vibrator, pattern, -1);
		}
	}

	/**
	 * Index of the touch driver whose threshold and area the keyboard tunes, or NO_TOUCH_DRIVER.
	 * This machine has no such driver.
	 */
	public static int TouchDriverFileCheck() {
		return NO_TOUCH_DRIVER;
	}

	/**
	 * Sets the movement threshold of the touch driver TouchDriverFileCheck found. There is none
	 * on this machine, so nothing is written.
	 */
	public static void writeTouchThreshold(String threshold, int touchDriverDev) {
	}

	/**
	 * Sets the screen area (x1..x2, y1..y2) the touch driver TouchDriverFileCheck found reports
	 * for the keyboard. There is none on this machine, so nothing is written.
	 */
	public static void writeTouchArea(int x1, int x2, int y1, int y2, int touchDriverDev) {
	}

	/**
	 * Loads the QWERTY prediction setting (on unless the user turned it off, as ConfigData reads
	 * it). With storeDefault an unset preference is stored, so every reader sees the same value;
	 * with a running keyboard (data) the keyboard takes it.
	 */
	public static void predictionLoader(Context context, HTCIMMData data, boolean storeDefault) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.prf_QWERTY_prediction);
		boolean prediction = sp.getBoolean(key, true);
		if (storeDefault && !sp.contains(key)) {
			sp.edit().putBoolean(key, prediction).commit();
		}
		if (data != null) {
			HTCIMMData.mQWERTYPrediction = prediction;
		}
	}

	/**
	 * Stores the default keyboard type (full QWERTY, as ConfigData falls back to) when none is
	 * set.
	 */
	public static void keyboardTypeLoader(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.prf_layout);
		if (!sp.contains(key)) {
			sp.edit().putString(key, String.valueOf(HTCIMMData.IMM_SIP_PORT_QWERTY_US)).commit();
		}
	}

	/**
	 * Stores, when none is set, the mask of keyboard types offered: bit i for the type
	 * keyboard_types_values[i] when keyboard_types_support lists it.
	 */
	public static void keyboardTypesSupportLoader(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		String key = res.getString(R.string.prf_layout_support);
		if (sp.contains(key))
			return;
		String[] types = res.getStringArray(R.array.keyboard_types_values);
		String[] support = res.getStringArray(R.array.keyboard_types_support);
		int mask = 0;
		for (int i = 0; i < types.length; i++) {
			for (String s : support) {
				if (types[i].equals(s)) {
					mask |= (1 << i);
					break;
				}
			}
		}
		sp.edit().putString(key, String.valueOf(mask)).commit();
	}
}
