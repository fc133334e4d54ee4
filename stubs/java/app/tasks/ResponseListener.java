package app.tasks;

import java.util.List;

import billing.BillingResult;

/** Stand-in for Google Play Billing's PurchasesUpdatedListener (the billing library is not on the class path). */
public interface ResponseListener {
    void onPurchasesUpdated(BillingResult result, List purchases);
}
