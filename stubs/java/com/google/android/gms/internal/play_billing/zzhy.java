package com.google.android.gms.internal.play_billing;

import billing.BillingResult;

/**
 * Stand-in for the Google Play Billing logger's event record (the billing library is not on the class
 * path): why (reason), in which operation, and the result.
 */
public final class zzhy {
    public final int reason;
    public final int operation;
    public final BillingResult result;

    public zzhy(final int reason, final int operation, final BillingResult result) {
        this.reason = reason;
        this.operation = operation;
        this.result = result;
    }

    @Override
    public final String toString() {
        return "reason " + this.reason + " operation " + this.operation + " code " + (this.result != null ? this.result.responseCode : "");
    }
}
