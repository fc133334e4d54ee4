package billing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zziv;

/**
 * Stand-in for the Google Play Billing logger's transport (the billing library is not on the class
 * path): events are written to the device log only, nothing is sent anywhere.
 */
public final class ChoiceListener {
    public final Context context;

    public ChoiceListener(final Context context) {
        this.context = context;
    }

    public final void send(final zziv event) {
        Log.v("BillingLogger", String.valueOf(event));
    }
}
