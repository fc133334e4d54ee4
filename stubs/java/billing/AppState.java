package billing;

import java.util.List;

/** Stand-in for Google Play Billing's QueryProductDetailsParams (the billing library is not on the class path). */
public final class AppState {
    public final List productList;

    public AppState(final DialogActionListener builder) {
        this.productList = builder.productList;
    }
}
