package com.htc.android.htcime.ui;

import java.util.Observable;

/**
 * Tells its observers that a candidate list finished drawing; the argument says whether the
 * selected candidate was left undrawn.
 */
public class EndDrawSubject extends Observable {
	public void doNotify(boolean selectedItemInvisible) {
		setChanged();
		notifyObservers(Boolean.valueOf(selectedItemInvisible));
	}
}
