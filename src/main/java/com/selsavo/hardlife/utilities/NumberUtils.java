/*
 * Converts between shown and typed numbers, and rounds by formatting to a given number of
 * decimals.
 */
package com.selsavo.hardlife.utilities;

import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Common number utilities.
 */

public class NumberUtils {

    // Format as thousands if possible
    public static String format(int value) {
        // Example: 999 stays "999"; 1234 uses the locale's grouping, "1,234" in English.
        return Math.abs(value) < 1000 ? String.valueOf(value) : DecimalFormat.getNumberInstance().format(value);
    }

    // Get numeric value of EditText
    public static int getNumericValue(EditText editText) {
        int number;
        String numberString = editText.getText().toString();
        // Empty input gives 0; anything unparsable, including values beyond int range, gives
        // Integer.MAX_VALUE.
        try { number = numberString.isEmpty() ? 0 : Integer.parseInt(numberString); }
        catch (Exception e) { number = Integer.MAX_VALUE; }
        return number;
    }

    // Round
    public static float round(double number, int digits) {
        // String.format follows the default locale, so a decimal comma is swapped for a point
        // before parsing.
        float num = Float.parseFloat(String.format("%." + digits + "f", number).replace(",", "."));
        // Turns negative zero into 0.0, e.g. round(-0.001, 2).
        return num == 0.0f ? Math.abs(num) : num;
    }

    public static float round(float number, int digits) {
        return Float.parseFloat(String.format("%." + digits + "f", number).replace(",", "."));
    }
}
