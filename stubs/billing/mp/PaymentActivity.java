/*
 * Stand-in for the billing service's payment screen, not the real service: no payment goes
 * through here. makePayment always answers unpaid, and onPaymentSuccess is never called by it.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {

    protected void makePayment(PaymentRequest request) {
        PaymentResponse response = new PaymentResponse(request.getProductName(), "0");
        if (MpUtils.broadcastPermission != null) {
            Intent intent = new Intent(MpUtils.ACTION_PAYMENT_STATUS_CHANGED)
                    .setPackage(getPackageName())
                    .putExtra("billing_status", MpUtils.BILLING_STATUS_NOT_BILLED)
                    .putExtra("product_name", response.getProductName())
                    .putExtra("credit_amount", response.getCreditAmount());
            sendBroadcast(intent, MpUtils.broadcastPermission);
        }
    }

    protected void onPaymentSuccess(PaymentResponse response) {
    }
}
