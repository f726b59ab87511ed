/*
 * A portrait tutorial screen with one input field kept on the soft keyboard of the running
 * HTCIMEService. onCreate records in the default shared preferences that the tutorial was played.
 * Each resume rebuilds the layout, looks up the service instance again if it is still missing, and
 * asks InvokeIME to launch the keyboard on the new field. Pause clears the service's
 * mTutorialBubbleAllocate flag and ends its input, and stop cancels the launch. Back closes on key
 * down, Enter on key up, Call passes through, and Search and Menu are swallowed.
 */
package com.htc.android.htcime.tutorial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ui.DefaultKeyButton;
import com.htc.android.htcime.ui.OnDefaultKeyButtonListener;
import com.htc.android.htcime.util.InvokeIME;

import java.util.List;

public class RegionalCorrection extends Activity implements OnDefaultKeyButtonListener {

	private final String TAG = "Tutorial_RC";
	private final boolean DEBUG = false;

	protected EditText mRCText = null;
	private Window mTheWindow = null;
	private int mOrientation = 0;
	private HTCIMEService mHTCIME = null;
	private String previousIME;
	private String defaultIME = "com.htc.android.htcime/.HTCIMEService";

	// for Home Key Receiver
	private IntentFilter mHomePressedFilter;
	private BroadcastReceiver mHomePressedIntentReceiver;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mTheWindow = getWindow();
		// get the running IME service instance
		mHTCIME = HTCIMEService.peekInstance();

		// Marks the tutorial as played on every creation, not only the first.
		checkFirstTimeTutorSuggest();
		iime = new InvokeIME();
	}

	@Override
	public void onResume() {

		super.onResume();
		getExtraValue();

		keyboardTypeLayoutCheck();
		// peekInstance may have returned null in onCreate, so each resume tries again. Every later
		// use checks for null.
		if (mHTCIME == null)
			mHTCIME = HTCIMEService.peekInstance();
		// Must follow keyboardTypeLayoutCheck, which replaces mRCText with the field of the new
		// layout.
		iime.launchIME(getBaseContext(), mRCText, 500, 100);
	}
	
	@Override
	public void onPause(){
		if (mHTCIME != null) {

			mHTCIME.mTutorialBubbleAllocate = false;
			mHTCIME.onFinishInput();
		}
		super.onPause();
	}
	
	private InvokeIME iime;

	@Override
	public void onStop() {
		iime.stopLaunchIME();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void keyboardTypeLayoutCheck() {
		// Runs on every onResume, so the content view and mRCText are recreated each time the
		// screen returns.
		setContentView(R.layout.tutorial_rc);

		mRCText = (EditText) findViewById(R.id.rc_input);
		// text class with IME-specific variation bits
		mRCText.setInputType(2353);
		// show rc input View softkeyboard with NoneEditText
		mRCText.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch before the EditText can handle it.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setTitle(getResources().getString(2131296531));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mRCText.requestFocus();
	}

	private void setWindowPosition(int screenwidth, int screenheight, int sipheight) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mHTCIME != null)
				mHTCIME.mTutorialBubbleAllocate = false;

			iime.stopLaunchIME();
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (mHTCIME != null)
				mHTCIME.mTutorialBubbleAllocate = false;
			iime.stopLaunchIME();

		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			if (mHTCIME != null)
				mHTCIME.mTutorialBubbleAllocate = false;

			iime.stopLaunchIME();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		ret = super.onKeyUp(keyCode, event);
		return ret;
	}

	private void showToast(String word) {
		Toast toast = Toast.makeText(getBaseContext(), word, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void getExtraValue() {
		mOrientation = getIntent().getIntExtra("orientation", 0);
	}

	/**
	 * Reads the system default input method from secure settings and logs it along with the ID of
	 * each enabled input method. It keeps the default in previousIME. If that default differs from
	 * defaultIME, it asks InputMethodManager to switch to defaultIME using the decor view's window
	 * token.
	 */
	private void loadDefaultIME() {
		ContentResolver content = getBaseContext().getContentResolver();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> inputMethodProperties = imm.getEnabledInputMethodList();
		
		Log.i(TAG, " default = " + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD));
		for (int i = 0; i < inputMethodProperties.size(); i++) {
			Log.i(TAG, "i=" + i + " name = " + inputMethodProperties.get(i).getId());
		}
		previousIME = android.provider.Settings.Secure.getString(content, android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);

		// A null default counts as different, so the switch is also requested when no default is
		// set.
		if (previousIME == null || !previousIME.equals(defaultIME)) {
			Log.i(TAG, " default2 = " + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD));
			imm.setInputMethod(getWindow().getDecorView().getWindowToken(), defaultIME);
			Log.i(TAG, " default3 = " + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD));
		}
	}

	private void restoreDefaultIME() {
	}

	private void checkFirstTimeTutorSuggest() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// commit writes synchronously and overwrites any earlier value, so repeated launches leave
		// the key at 1.
		sp.edit().putInt("TutorialPlayed", 1).commit();

	}

	public void finish() {
		super.finish();

	}

	public void onKeyPress(DefaultKeyButton v) {

	}

	public void onKeyButtonDown(DefaultKeyButton v) {

	}

	public void onKeyButtonUp(DefaultKeyButton v) {

	}

}
