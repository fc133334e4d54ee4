package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

import app.tasks.BillingClientImpl;

/**
 * Stand-in for Google Play Billing's call that asks the store for a buy intent (the billing library
 * is not on the class path). There is no store here: the answer is "billing unavailable".
 */
public final class BuyCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final String productId;
    public final String productType;
    public final BillingFlowParams params;
    public final Bundle extras;

    public BuyCallable(final BillingClientImpl client, final int apiVersion, final String productId, final String productType, final BillingFlowParams params, final Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.productId = productId;
        this.productType = productType;
        this.params = params;
        this.extras = extras;
    }

    @Override
    public final Bundle call() {
        return this.client.storeAnswer();
    }
}
