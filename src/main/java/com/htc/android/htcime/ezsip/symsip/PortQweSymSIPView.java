/*
 * Portrait symbol keyboard view. init loads the symbol keyboard layout and records its height in
 * the SIP data that getSIPData returns, so it must run before startInput, which relies on the
 * loaded keyboard. startInput resets the layout to page 1 of 2 and disables key -4 for input
 * method type 18. onClick resolves the pressed key's code for the current page, then commits text,
 * flips the page, switches back to the primary SIP or sends a key event.
 */
package com.htc.android.htcime.ezsip.symsip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCSIPData;
import com.htc.android.htcime.Intf.IHTCSIP;
import com.htc.android.htcime.R;
import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;

import melbelio.ime.Static;

public class PortQweSymSIPView extends KeyboardView implements
		IHTCSIP {

	private HTCSIPData mMyData = new HTCSIPData();

	static private final String TAG = "PortQweSymSIPView";


	/**
	 * Fixed identity for this SIP; sipHeight stays unset until init loads the keyboard.
	 */
	public PortQweSymSIPView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyData.sipName = "Portrait Qwerty Symbol";
		mMyData.packageName = "com.htc.android.ezsip";
		mMyData.sipID = 3;
		mMyData.isWCLVisible = false;
	}

	public void init(HTCIMEService htcIMM) {
		mHTCIMM = htcIMM;
		mHTCIMMData = mHTCIMM.getShareData();
		setKeyboard(new Keyboard(mContext, R.xml.qwe_symbol_sip));

		mMyData.sipHeight = mKeyboard.getHeight();
		setPopupOffset(0, 2);
		
		mSIP_ID = 0;
		mSIP_LP_ID = 251658240;
	}

	public HTCSIPData getSIPData() {
		return mMyData;
	}

	public void startInput() {
		init_lpd_data();

		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		previewDismiss();
		mKeyboard.mTotalPage = 2;
		mKeyboard.setPage(1);
		switch (mHTCIMMData.mInputMethodType) {
		case 18:
			AddWordDisableButtons(true);
			break;
		default:
			AddWordDisableButtons(false);
			break;
		}

		mShiftState = 1;
		setStatusIcon();
		
		// Draw All;
		invalidateAll();
	}
	
	public void restartInput() {
	}
	
	public void finishInput() {
		closing();
	}
	
	public void setStatusIcon() {
		// don't set the status icon.
	}

	public void onCursorChanged() {
	}

	public boolean handleBack() {
		return false;
	}
	
	/**
	 * Stores the add-word flag, which also makes the space key in onClick do nothing, and disables
	 * key -4 while the flag is set; a layout without key -4 is left alone.
	 */
	public void AddWordDisableButtons(boolean state) {
		mAddWordFlag = state;
		Keyboard.Key keyTmp = mKeyboard.getKey(-4);
		if (keyTmp != null) {
			keyTmp.setEnable(!mAddWordFlag);
		}
	}

	public void onClick(int ButtonIndex, int pos_x, int pos_y) {
		Keyboard.Key key = mKeys[ButtonIndex];
		int code = key.codes[0];
		// Each key may carry one code per page: on page 2 a key with codes {a, b} yields b, while
		// a key with a single code falls back to codes[0].
		if ((key.codes.length >= mKeyboard.mPage) && (mKeyboard.mPage > 0)) {
			code = key.codes[mKeyboard.mPage - 1];
		}
		switch (code) {
		case -16:
			Static.commitText(key.label);
			break;
		case -13: {
			InputConnection ic = mHTCIMM.getCurrentInputConnection();
			if (ic != null) {
				ic.beginBatchEdit();
				Static.commitText(key.text);
				ic.endBatchEdit();
			}
		}
			break;
		case -12:
			if (mKeyboard.mPage == 1) {
				mKeyboard.mPage = 2;
			} else {
				mKeyboard.mPage = 1;
			}
			mKeyboard.setPage(mKeyboard.mPage);
			invalidateAll();
			break;
		case -11:
			mHTCIMMData.mForceUpdateSIP = true;
			mHTCIMM.setSIP(mHTCIMMData.mPortPrimarySIP, false);
			break;
		case -5:
			mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
			break;
		case 32:
			if (!mAddWordFlag) {
				sendKeyEvent(KeyEvent.KEYCODE_SPACE);
				mHTCIMM.setSIP(mHTCIMMData.mPortPrimarySIP, false);
			}
			break;
		case 10:
			mHTCIMM.sendSimKeyEvent(KeyEvent.KEYCODE_ENTER);
			break;
		case -4:
			mHTCIMM.mHTCIMMView.hideIMMView();
			break;
		default:
			// Any other code is sent with those high bits set, e.g. code 0x21 becomes 0xf000021.
			sendKeyEvent(0xf000000 | code);
			break;
		}
	}

}
