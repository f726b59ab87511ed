/*
 * Decides whether a mode is on from up to 128 characters before the cursor. diagnose copies them,
 * lets the registered listener filter the copy in noiseFilter and then decide in judge, and stores
 * the result in mEnabled for isEnabled. With no listener, or null text from the connection, the
 * result is false.
 */
package com.htc.android.htcime.XT9IME.util;

import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.InputConnection;

public class PDSwitch {
	protected final String CLASS_NAME = "PDSwitch";
	final boolean DEBUG = true;

	private boolean mEnabled = false;
	
	private static final int MAX_DIAG_DATA_SIZE = 128;
	
	OnDiagnoseListener mOnDiagnoseListener;
	
	public PDSwitch(){
	}

	public boolean isEnabled(){
		return mEnabled;
	}

	public boolean diagnose(InputConnection ic, int keyType) {
		boolean enabled = false;

		// Flag 1 is InputConnection.GET_TEXT_WITH_STYLES, so spans come along with the characters.
		CharSequence cs = ic.getTextBeforeCursor(MAX_DIAG_DATA_SIZE, 1);
		if (cs == null) {
			if(DEBUG){
				Log.w(CLASS_NAME, "[diagnose] getTextBeforeCursor() return null.");
			}
			mEnabled = enabled;
			return mEnabled;
		}

		// The listener edits this copy, not the editor's text.
		SpannableStringBuilder spsb = new SpannableStringBuilder(cs);
		if (mOnDiagnoseListener != null){
			mOnDiagnoseListener.noiseFilter(spsb);
			enabled = mOnDiagnoseListener.judge(spsb, keyType);
		}
		else{
			enabled = false;
			Log.e(CLASS_NAME, "mOnDiagnoseListener is null.");
		}

		mEnabled = enabled;
		return mEnabled;
	}

	public void setOnDiagnoseListener(OnDiagnoseListener listener){
		mOnDiagnoseListener = listener;
	}
	
	public static interface OnDiagnoseListener{
		
		public void noiseFilter(SpannableStringBuilder spsb);
		
		public boolean judge(SpannableStringBuilder spsb, int keyType);
	}
}
