/*
 * Base class for the app's activities. onCreate makes sure the shared Globals instance exists. A
 * money popup is created on the first request, refreshed on later requests, and dismissed when the
 * activity is destroyed.
 */
package com.selsavo.hardlife;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.activities.MoneyPopupWindow;

public class BaseActivity extends AppCompatActivity {

    private MoneyPopupWindow moneyPopup = null;

    public Globals globals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first activity to reach this builds Globals from its own resources, and every later
        // activity gets that same instance.
        globals = Globals.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (moneyPopup != null) {
            moneyPopup.dismiss();
            moneyPopup = null;
        }
    }

    protected void showDialog(String text) {
        ActivityUtils.showDialog(text, this);
    }

    protected void showToast(String text) {
        ActivityUtils.showToast(text, this);
    }

    protected void showOrUpdateMoneyPopup() {
        if (moneyPopup == null) {
            // If construction throws, moneyPopup stays null, so the next call tries to create the
            // popup again.
            try {
                moneyPopup = new MoneyPopupWindow(this);
            } catch (RuntimeException e) {
                System.err.println("Unable to create money info popup");
                return;
            }
        }

        moneyPopup.update(this);
    }
}
