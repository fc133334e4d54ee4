package billing;

/**
 * Stand-in for Google Play Billing's BillingFlowParams.SubscriptionUpdateParams (the billing library is
 * not on the class path): a old purchase token, b original external transaction id, c and d
 * replacement (proration) modes.
 */
public final class SubscriptionUpdateParams {
    public String a;
    public String b;
    public int c;
    public int d;
}
