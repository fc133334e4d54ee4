package app.tasks;

import billing.JsResultCallback;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsParams.Product, built from its builder (the
 * billing library is not on the class path).
 */
public final class DeleteDataClickListener {
    public final String productId;
    public final String productType;

    public DeleteDataClickListener(final JsResultCallback builder) {
        this.productId = builder.productId;
        this.productType = builder.productType;
    }
}
