/*
 * Holds one public, non-final static color value, set to opaque white.
 */
package melbelio.ime;

import android.graphics.Color;

public class Res {

	public static int POPUPTEXT_COLOR = Color.WHITE;
}
