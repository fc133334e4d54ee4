package app.tasks;

/**
 * Stand-in for Google Play Billing's AcknowledgePurchaseParams (kind 1, value = purchase token) and
 * QueryPurchasesParams (kind 4, value = product type) (the billing library is not on the class path).
 */
public final class BillingParams {
    public final int kind;
    public String value;

    public BillingParams(final int kind) {
        this.kind = kind;
    }

    /** The built parameters: a copy of the builder. */
    public BillingParams(final BillingParams builder) {
        this.kind = builder.kind;
        this.value = builder.value;
    }
}
