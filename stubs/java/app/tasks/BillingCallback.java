package app.tasks;

import billing.BillingResult;

/** Stand-in for Google Play Billing's BillingClientStateListener (the billing library is not on the class path). */
public interface BillingCallback {
    void onBillingSetupFinished(BillingResult result);

    /** The billing service connection was lost. */
    void clearRestoreInProgress();
}
