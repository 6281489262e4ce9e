/*
 * Shows the account's formatted cash and bank balances in a small popup pinned to the top end of
 * the activity's window. The constructor inflates the view, fills it and shows it at once.
 * update(Activity) rewrites the two numbers from UserActivity.account, and dismiss closes the
 * popup.
 */
package com.selsavo.hardlife.utilities.activities;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.Utilities;

public class MoneyPopupWindow {

    private PopupWindow popup;
    public MoneyPopupWindow(Activity activity)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View container = inflater.inflate(R.layout.info, null);
        update(container);
        // Initialize a new instance of popup window
        popup = new PopupWindow(
                container,
                Utilities.dpsToPixels(200),
                Utilities.dpsToPixels(50),
                false
        );

        // Placed 10 dp from the end edge and 28 dp from the top. The popup is 200 by 50 dp and
        // non-focusable, so key input stays with the activity.
        popup.showAtLocation(container, Gravity.END|Gravity.TOP, Utilities.dpsToPixels(10), Utilities.dpsToPixels(28));

    }

    public void update(Activity activity)
    {
        if (popup != null) {
            // Skipped while the activity is finishing, so nothing is written into a popup whose
            // window is going away.
            if (!activity.isFinishing()) {
                View container = popup.getContentView();
                update(container);
                popup.setContentView(container);
            }
        }
    }

    public void dismiss()
    {
        popup.dismiss();
    }

    private void update(View container)
    {
        ((TextView) container.findViewById(R.id.tvCash)).setText(NumberUtils.format(UserActivity.account.getCash()));
        ((TextView) container.findViewById(R.id.tvBank)).setText(NumberUtils.format(UserActivity.account.getBank()));
    }

}
