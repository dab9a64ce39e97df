package com.games.suntree.solitaireriotfree.utils;

import android.util.DisplayMetrics;

public class Convert {
    /**
     * Converts device specific pixels to density independent pixels; 160 dpi is the baseline
     * density, e.g. 20 px at 320 dpi is 10 dp.
     */
    public static float convertPixelsToDp(float px, DisplayMetrics metrics){
        return px / (metrics.densityDpi / 160f);
    }
}
