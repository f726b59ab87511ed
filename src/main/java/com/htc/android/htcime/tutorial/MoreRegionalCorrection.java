/*
 * A portrait tutorial screen with an input field kept on the soft keyboard of the running
 * HTCIMEService, plus a note line showing an upper-cased entry of
 * PortQwertySIPViewTutorial.sMRCString. onCreate registers a broadcast receiver, and onDestroy
 * removes it. Each resume rebuilds the layout, resets the note to entry 0 and asks InvokeIME to
 * launch the keyboard on the new field. A "tutorChangeInput" broadcast with an "mrccount" extra
 * moves the note to that entry. Pause clears the service's mTutorialBubbleAllocate flag and ends
 * its input, Back closes on key down and Enter closes on key up.
 */
package com.htc.android.htcime.tutorial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.PortQwertySIPViewTutorial;
import com.htc.android.htcime.ui.DefaultKeyButton;
import com.htc.android.htcime.ui.OnDefaultKeyButtonListener;
import com.htc.android.htcime.util.InvokeIME;

public class MoreRegionalCorrection extends Activity implements OnDefaultKeyButtonListener {

	private final String TAG = "Tutorial_RC";
	private final boolean DEBUG = false;

	protected EditText mRCText = null;
	protected TextView mRCTextNote = null;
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

		// registering receiver for tutorial change input
		receiverRegister();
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
		// Must follow keyboardTypeLayoutCheck; called earlier, it would target the field from the
		// previous layout.
		iime.launchIME(getBaseContext(), mRCText, 500, 100);
	}

	@Override
	public void onPause() {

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
		// Pairs with the registration in onCreate, so the receiver stays active for the whole
		// activity lifetime, not just while the screen is visible.
		receiverUnRegister();
		super.onDestroy();
	}

	protected void keyboardTypeLayoutCheck() {
		setContentView(R.layout.tutorial_mrc);
		mRCTextNote = (TextView) findViewById(R.id.mrc_input_note);
		// Every resume resets the note to entry 0, so an entry chosen by a broadcast before
		// leaving the screen is not kept.
		mRCTextNote.setText(PortQwertySIPViewTutorial.sMRCString[0].toUpperCase());
		mRCText = (EditText) findViewById(R.id.rc_input);
		// text class with IME-specific variation bits
		mRCText.setInputType(2417);
		// show rc input View softkeyboard with NoneEditText
		mRCText.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch before the EditText can handle it.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setTitle(getResources().getString(2131296547));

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

	private void receiverRegister() {
		// register receiver to recognise the home key pressed
		if (mHomePressedIntentReceiver == null) {
			mHomePressedFilter = new IntentFilter();
			mHomePressedFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			mHomePressedFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			mHomePressedFilter.addAction("tutorChangeInput");
			mHomePressedIntentReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only "tutorChangeInput" changes anything. Close-system-dialogs and
					// configuration-changed broadcasts are received but fall through with no
					// effect.
					if (!action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && action.equals("tutorChangeInput")) {
						// Without the extra the note stays as it is. With mrccount 2, for example,
						// the note shows sMRCString[2] upper-cased.
						if (intent.hasExtra("mrccount")) {
							int tempInt = intent.getIntExtra("mrccount", 0);
							mRCTextNote.setText(PortQwertySIPViewTutorial.sMRCString[tempInt].toUpperCase());

						}
					}

				}

			};
			// Registered on the base context, the same context receiverUnRegister removes it from.
			getBaseContext().registerReceiver(mHomePressedIntentReceiver, mHomePressedFilter);
		}
	}

	private void receiverUnRegister() {
		// unregistering receiver for tutorial change input
		getBaseContext().unregisterReceiver(mHomePressedIntentReceiver);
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
