package com.htc.android.htcime.util;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Brings the soft keyboard up on a field after a delay. While the input method manager does not
 * take the request (the field's window is not ready yet), it asks again after the same delay, at
 * most retry more times. stopLaunchIME drops a pending request.
 */
public class InvokeIME {
    private Handler mHandler = new Handler();
    private Context mContext;
    private EditText mEditText;
    private int mDelay;
    private int mRetry;

    private Runnable mLaunch = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean shown = (imm != null)
                    && imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            if (!shown && mRetry-- > 0) {
                mHandler.postDelayed(this, mDelay);
            }
        }
    };

    public void launchIME(Context context, EditText editText, int delay, int retry) {
        stopLaunchIME();
        mContext = context;
        mEditText = editText;
        mDelay = delay;
        mRetry = retry;
        mHandler.postDelayed(mLaunch, delay);
    }

    public void stopLaunchIME() {
        mHandler.removeCallbacks(mLaunch);
    }
}
