/*
 * Stand-in for the billing service's helpers, not the real service: it remembers the permission
 * that guards the payment status broadcast, which PaymentActivity sends.
 */
package mp;

import android.content.Context;

public class MpUtils {

    public static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.PAYMENT_STATUS_CHANGED";
    static final int BILLING_STATUS_NOT_BILLED = 3;

    static String broadcastPermission;

    public static void enablePaymentBroadcast(Context context, String permission) {
        broadcastPermission = permission;
    }
}
