/*
 * Holds shared BillingResult constants and a factory that calls the constructor directly, whereas
 * the billing library builds each result through BillingResult.newBuilder().
 */
package billing;

/**
 * Stand-in for Google Play Billing's fixed results (the billing library is not on the class path).
 * Codes as in the billing library: 0 OK, 3 billing unavailable, 5 developer error, -1 service
 * disconnected, -2 feature not supported, -3 service timeout.
 */
public final class BillingResponses {
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult BILLING_UNAVAILABLE = new BillingResult(3, "Billing service unavailable on device.");
    public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult NOT_READY = new BillingResult(-1, "Client is not ready.");
    public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult NOT_SUPPORTED = new BillingResult(-2, "Feature is not supported.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = new BillingResult(-2, "Client does not support subscriptions.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = new BillingResult(-2, "Client does not support extra params.");
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED = new BillingResult(-2, "Client does not support multi-item purchases.");
    public static final BillingResult PRODUCT_DETAILS_NOT_SUPPORTED = new BillingResult(-2, "Client does not support ProductDetails.");
    public static final BillingResult OFFER_TOKEN_NOT_SUPPORTED = new BillingResult(-2, "Client does not support offer tokens.");
    public static final BillingResult MISSING_PURCHASES_LISTENER = new BillingResult(5, "Purchases listener is not set.");

    public static BillingResult create(final int responseCode, final String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }
}
