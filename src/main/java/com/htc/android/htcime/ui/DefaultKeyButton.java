package com.htc.android.htcime.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text button that shows its key-up or key-down background and text colour as it is pressed,
 * and reports down, up and press (an up inside the button) to its listener. Trackball actions
 * (0 down, 1 up, 2 moved away) drive it the same way.
 */
public class DefaultKeyButton extends TextView {

	private Drawable mKeyUpBackground = null;
	private Drawable mKeyDownBackground = null;
	private int mKeyUpTextColor;
	private int mKeyDownTextColor;
	private boolean mHasKeyUpTextColor = false;
	private boolean mHasKeyDownTextColor = false;
	private boolean mKeyDown = false;
	private boolean mTracking = false;
	private OnDefaultKeyButtonListener mListener = null;

	public DefaultKeyButton(Context context) {
		this(context, null);
	}

	public DefaultKeyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setKeyUpBackground(Drawable d) {
		mKeyUpBackground = d;
		if (!mKeyDown)
			setBackgroundDrawable(d);
	}

	public void setKeyDownBackground(Drawable d) {
		mKeyDownBackground = d;
		if (mKeyDown)
			setBackgroundDrawable(d);
	}

	public void setKeyUpTextColor(int color) {
		mKeyUpTextColor = color;
		mHasKeyUpTextColor = true;
		if (!mKeyDown)
			setTextColor(color);
	}

	public void setKeyDownTextColor(int color) {
		mKeyDownTextColor = color;
		mHasKeyDownTextColor = true;
		if (mKeyDown)
			setTextColor(color);
	}

	public void setOnKeyButtonListener(OnDefaultKeyButtonListener listener) {
		mListener = listener;
	}

	private void setKeyDown(boolean down) {
		mKeyDown = down;
		setPressed(down);
		Drawable bg = down ? mKeyDownBackground : mKeyUpBackground;
		if (bg != null)
			setBackgroundDrawable(bg);
		if (down ? mHasKeyDownTextColor : mHasKeyUpTextColor)
			setTextColor(down ? mKeyDownTextColor : mKeyUpTextColor);
	}

	private void keyDown() {
		setKeyDown(true);
		if (mListener != null)
			mListener.onKeyButtonDown(this);
	}

	private void keyUp(boolean press) {
		setKeyDown(false);
		if (mListener != null) {
			mListener.onKeyButtonUp(this);
			if (press)
				mListener.onKeyPress(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX(), y = event.getY();
		boolean inside = x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = true;
			keyDown();
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding off the button shows it up again; sliding back shows it down.
			if (mTracking && mKeyDown != inside)
				setKeyDown(inside);
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				mTracking = false;
				keyUp(inside);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				mTracking = false;
				keyUp(false);
			}
			break;
		}
		return true;
	}

	/**
	 * Trackball (D-pad) path: 0 presses the button down, 1 releases it as a press, 2 (the focus
	 * moved on) releases it without a press.
	 */
	public void onTrackballEvent(int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			keyDown();
			break;
		case MotionEvent.ACTION_UP:
			keyUp(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mKeyDown)
				keyUp(false);
			break;
		}
	}
}
