package billing;

/**
 * Stand-in for Google Play Billing's BillingResult (the billing library is not on the class path): a
 * response code and its debug message.
 */
public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(final int responseCode, final String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
