package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

import app.tasks.BillingClientImpl;

/**
 * Stand-in for Google Play Billing's plain buy-intent call, without extras (the billing library is
 * not on the class path). There is no store here: the answer is "billing unavailable".
 */
public final class SubscriptionCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final String productId;
    public final String productType;
    public final int flags;

    public SubscriptionCallable(final BillingClientImpl client, final String productId, final String productType, final int flags) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
        this.flags = flags;
    }

    @Override
    public final Bundle call() {
        return this.client.storeAnswer();
    }
}
