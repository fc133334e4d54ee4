package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's PurchaseHistoryRecord (the billing library is not on the class
 * path): a is the record's JSON. The stand-in store has no history.
 */
public final class PurchaseHistoryRecord {
    public final String a;

    public PurchaseHistoryRecord(final String json) {
        this.a = json;
    }
}
