package app.tasks;

import java.util.List;

/** Stand-in for Google Play Billing's PurchasesResponseListener (the billing library is not on the class path). */
public interface AppFlags {
    void processRestoredPurchases(List purchases);
}
