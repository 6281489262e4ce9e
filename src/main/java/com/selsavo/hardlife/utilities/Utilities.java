/*
 * Static helpers that convert dp to pixels and split text into floats.
 */
package com.selsavo.hardlife.utilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utilities class of various uncategorized static methods.
 */

public class Utilities {

    public static int dpsToPixels(int dps) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160; e.g. 10 dp at 480 dpi gives 30 px.
        return Math.round((float) dps * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float[] parseToFloatArray(String str, String separator) {
        // The separator is a regular expression, so characters such as . or | need escaping.
        String[] strArray = str.split(separator);
        float[] floatArray = new float[strArray.length];
        for (int i = 0; i < floatArray.length; i++) {
            floatArray[i] = Float.parseFloat(strArray[i]);
        }
        return floatArray;
    }
}
