package app.tasks;

import java.util.ArrayList;

import billing.BillingResult;

/** Stand-in for Google Play Billing's ProductDetailsResponseListener (the billing library is not on the class path). */
public interface LogToFileListener {
    void onProductDetailsResponse(BillingResult result, ArrayList productDetails);
}
