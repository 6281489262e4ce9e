/*
 * Declares the name string of the payment broadcast permission.
 */
package com.selsavo.hardlife;

public final class Manifest {

    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION = "com.selsavo.hardlife.PAYMENT_BROADCAST_PERMISSION";
    }
}
