/*
 * On each resume, after the superclass's own resume step, points the screen's intent target at a
 * settings class in another package, forwarding orientation and menu flags when both are set.
 */
package com.htc.android.htcime;

import android.content.res.Resources;

import com.htc.android.htcime.settings.KeyboardSettings;

public class HTCIMESettings extends KeyboardSettings {
	@Override
	public void onResume() {
		super.onResume();
		// Extras are attached only when mOrientation is nonzero and mFromMenu is true; otherwise
		// the bare target is used.
		if (mOrientation != 0 && mFromMenu) {
			Resources res = getResources();
			setIntentTargetWithExtraIB(res.getString(R.string.ime_name_en),
				"melbelio.ime",
				"melbelio.ime.settings.HTCIMEIMESettings",
				"orientation", mOrientation, "fromMenu", mFromMenu);
		} else {
			setIntentTarget(getResources().getString(R.string.ime_name_en),"melbelio.ime", "melbelio.ime.settings.HTCIMEIMESettings");
		}
	}
}
