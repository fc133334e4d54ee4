package billing;

import java.util.List;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsParams.Builder (the billing library is not on
 * the class path).
 */
public final class DialogActionListener {
    public List productList;
}
