package billing;

import java.util.ArrayList;

import com.google.android.gms.internal.play_billing.zzaf;

/**
 * Stand-in for Google Play Billing's BillingFlowParams (the billing library is not on the class
 * path): a has a package name, b_2 offer personalized, c account id, d profile id, e subscription
 * update, f product details params, g SKU details.
 */
public final class BillingFlowParams {
    public boolean a;
    public boolean b_2;
    public String c;
    public String d;
    public SubscriptionUpdateParams e;
    public zzaf f;
    public ArrayList g;
}
