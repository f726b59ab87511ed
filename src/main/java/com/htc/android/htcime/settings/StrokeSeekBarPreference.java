/*
 * A dialog preference whose seek bar edits a whole number from 0 up to a settable maximum. Drags
 * go into a pending value, which becomes the stored progress only when the dialog closes with a
 * positive result, so cancelling keeps the earlier value.
 */
package com.htc.android.htcime.settings;

import android.content.Context;
import android.preference.SeekBarDialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class StrokeSeekBarPreference extends SeekBarDialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar mSeekBar = null;
	private int mSeekBarMax = 5;
	private int mSeekBarProgress = 1;
	/**
	 * Pending value from the latest drag. onDialogClosed copies it into mSeekBarProgress only on a
	 * positive close.
	 */
	private int mTmpSeekBarProgress = 1;

	public StrokeSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Max and progress are pushed onto the new bar each time the dialog is bound, so setMax
		// and setProgress take effect only for dialogs opened after they are called.
		mSeekBar = getSeekBar(view);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(mSeekBarMax);
		mSeekBar.setProgress(mSeekBarProgress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		mTmpSeekBarProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			mSeekBarProgress = mTmpSeekBarProgress;
		}
	}

	public void setMax(int max) {
		mSeekBarMax = max;
	}

	public int getMax() {
		return mSeekBarMax;
	}

	/**
	 * Both values are set so that a positive close with no drag keeps this value and not an older
	 * pending one.
	 */
	public void setProgress(int progress) {
		mSeekBarProgress = progress;
		mTmpSeekBarProgress = progress;
	}

	public int getProgress() {
		return mSeekBarProgress;
	}

}
