package com.google.android.gms.internal.play_billing;

/** Stand-in for a Google Play Billing library internal (the billing library is not on the class path): argument checks. */
public final class zzx {

    public static Object zzc(final Object value, final String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
