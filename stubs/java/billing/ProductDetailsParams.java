package billing;

import android.support.v4.media.n_2;

/**
 * Stand-in for Google Play Billing's BillingFlowParams.ProductDetailsParams (the billing library is
 * not on the class path): a the product, b the offer token, both taken from the builder's slots.
 */
public final class ProductDetailsParams {
    public final ProductDetails a;
    public final String b;

    public ProductDetailsParams(final n_2 builder) {
        this.a = (ProductDetails) builder.i;
        this.b = (String) builder.j;
    }
}
