package app.tasks;

import billing.BillingResult;

/** Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the billing library is not on the class path). */
public interface CheckedChangeListener {
    void onAcknowledgeResult(BillingResult result);
}
