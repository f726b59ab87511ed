package com.htc.android.htcime.ui;

/**
 * Receives the down, up and press of a DefaultKeyButton.
 */
public interface OnDefaultKeyButtonListener {
	void onKeyButtonDown(DefaultKeyButton v);

	void onKeyButtonUp(DefaultKeyButton v);

	void onKeyPress(DefaultKeyButton v);
}
