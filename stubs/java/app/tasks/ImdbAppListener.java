package app.tasks;

import java.util.List;

/** Stand-in for Google Play Billing's PurchaseHistoryResponseListener (the billing library is not on the class path). */
public interface ImdbAppListener {
    void onPurchaseHistoryResponse(List history);
}
