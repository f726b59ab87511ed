package com.htc.android.htcime.util;

import android.content.res.Resources;
import android.graphics.Canvas;

/**
 * Drawing settings that follow the device's screen.
 */
public class ModelUtil {
    /**
     * Gives an off-screen canvas (and its bitmap) the screen density, so what is drawn on it and
     * the bitmap itself, drawn on the view, keep their pixel size.
     */
    public static void setCanvasDensity(Canvas canvas) {
        canvas.setDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
    }
}
