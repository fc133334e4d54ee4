package app.tasks;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import billing.BillingResponses;

/**
 * Stand-in for Google Play Billing's background store queries (the billing library is not on the
 * class path): kind 3 the purchase history, kind 4 product details. Answers go to the listener on the
 * client's handler. The stand-in store lists no products; its history is the purchases it holds.
 */
public final class TaskHost implements Callable<Object> {
    public final BillingClientImpl client;
    public final Object params;
    public final Object listener;
    public final int kind;

    public TaskHost(final BillingClientImpl client, final Object params, final Object listener, final int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        this.client.c.post(new Runnable() {
            @Override
            public void run() {
                if (TaskHost.this.kind == 3) {
                    ArrayList history = new ArrayList();
                    for (Purchase purchase : BillingClientImpl.purchases) {
                        history.add(new PurchaseHistoryRecord(purchase.json));
                    }
                    ((ImdbAppListener) TaskHost.this.listener).onPurchaseHistoryResponse(history);
                } else {
                    ((LogToFileListener) TaskHost.this.listener).onProductDetailsResponse(BillingResponses.NOT_SUPPORTED, new ArrayList());
                }
            }
        });
        return null;
    }
}
