package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.n_2;

import app.tasks.ResponseListener;

/**
 * Stand-in for Google Play Billing's receiver of the store's "purchases updated" broadcasts (the
 * billing library is not on the class path). No store sends them here; any broadcast that arrives
 * is answered as "billing unavailable", with no purchase.
 */
public final class GlobalPlayerListener extends BroadcastReceiver {
    public static int instanceCount = 0;
    public final n_2 owner;
    public final ResponseListener listener;
    public final n_2 logger;
    public boolean registered;

    public GlobalPlayerListener(final n_2 owner, final ResponseListener listener, final n_2 logger) {
        this.owner = owner;
        this.listener = listener;
        this.logger = logger;
        instanceCount++;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (this.listener != null) {
            this.listener.onPurchasesUpdated(BillingResponses.BILLING_UNAVAILABLE, null);
        }
    }
}
