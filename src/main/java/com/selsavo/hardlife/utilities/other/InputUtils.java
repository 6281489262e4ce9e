/*
 * Asks the input method service to hide the soft keyboard shown for the window with the given
 * token, passing no flags.
 */
package com.selsavo.hardlife.utilities.other;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class InputUtils {
    public static void hideKeyboard(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
