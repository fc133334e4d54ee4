package billing;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsParams.Product.Builder (the billing library is
 * not on the class path).
 */
public final class JsResultCallback {
    public final int kind;
    public String productId;
    public String productType;

    public JsResultCallback(final int kind) {
        this.kind = kind;
    }
}
