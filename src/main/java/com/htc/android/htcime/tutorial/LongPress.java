/*
 * A portrait tutorial screen with one input field kept on the soft keyboard of the running
 * HTCIMEService. Each resume rebuilds the layout, looks up the service instance again if it is
 * still missing, and asks InvokeIME to launch the keyboard on the fresh field. Pause clears the
 * service's mTutorialBubbleAllocate flag and ends its input, and stop cancels the launch. Back
 * closes the screen on key down, Enter on key up, Call is passed through, and Search and Menu are
 * swallowed.
 */
package com.htc.android.htcime.tutorial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ui.DefaultKeyButton;
import com.htc.android.htcime.ui.OnDefaultKeyButtonListener;
import com.htc.android.htcime.util.InvokeIME;

public class LongPress extends Activity implements OnDefaultKeyButtonListener {

	private final String TAG = "Tutorial_RC";
	private final boolean DEBUG = false;

	protected EditText mRCText = null;
	private Window mTheWindow = null;
	private int mOrientation = 0;

	private HTCIMEService mHTCIME = null;
	
	// for Home Key Receiver
	private IntentFilter mHomePressedFilter;
	private BroadcastReceiver mHomePressedIntentReceiver;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mTheWindow = getWindow();

		// get the running IME service instance
		mHTCIME = HTCIMEService.peekInstance();
		// Created here because onResume, onStop and onKeyDown all use it, so it must exist before
		// the first resume.
		iime = new InvokeIME();

	}

	@Override
	public void onResume() {

		super.onResume();

		getExtraValue();

		keyboardTypeLayoutCheck();

		// peekInstance may have returned null in onCreate, so each resume tries again. Every later
		// use of mHTCIME checks for null.
		if (mHTCIME == null)
			mHTCIME = HTCIMEService.peekInstance();
		// Must run after keyboardTypeLayoutCheck, which replaces mRCText with the field from the
		// newly set layout.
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
		// screen comes back.
		setContentView(R.layout.tutorial_lp);

		mRCText = (EditText) findViewById(R.id.rc_input);
		// text class with IME-specific variation bits
		mRCText.setInputType(2385);
		// show rc input View softkeyboard with NoneEditText
		mRCText.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch before the EditText can handle it.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setTitle(getResources().getString(2131296536));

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

	public void onKeyPress(DefaultKeyButton v) {

	}

	public void onKeyButtonDown(DefaultKeyButton v) {

	}

	public void onKeyButtonUp(DefaultKeyButton v) {

	}

}
