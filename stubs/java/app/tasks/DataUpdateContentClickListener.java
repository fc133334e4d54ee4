package app.tasks;

import billing.BillingResult;

/**
 * Stand-in for Google Play Billing's connection to the store service (the billing library is not on
 * the class path): controller is the client, and a finished (or timed out) setup is reported to the
 * client's state listener.
 */
public final class DataUpdateContentClickListener {
    public final BillingClientImpl controller;
    public final BillingCallback listener;

    public DataUpdateContentClickListener(final BillingClientImpl controller, final BillingCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public final void onSpecSelected(final BillingResult result) {
        this.listener.onBillingSetupFinished(result);
    }
}
