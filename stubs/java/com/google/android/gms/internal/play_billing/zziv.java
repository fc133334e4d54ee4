package com.google.android.gms.internal.play_billing;

/** Stand-in for the Google Play Billing logger's log entry (the billing library is not on the class path). */
public final class zziv {
    public final zzio identity;
    public final zzhy event;
    public final zzic info;

    public zziv(final zzio identity, final zzhy event, final zzic info) {
        this.identity = identity;
        this.event = event;
        this.info = info;
    }

    /** A new entry builder. */
    public static zziu zzv() {
        return new zziu();
    }

    @Override
    public final String toString() {
        return String.valueOf(this.event);
    }
}
