/*
 * Reacts to a payment status broadcast: only when the integer extra billing_status equals 2 does
 * it start a new Sync that reloads credit, and any other value is ignored.
 */
package com.selsavo.hardlife.game.payments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.activities.UserActivity;

public class PaymentStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras  = intent.getExtras();
        if (extras.getInt("billing_status") == 2) {
            Account account = UserActivity.account;
            new Sync().onlyLoad("credit");
        }
    }
}
